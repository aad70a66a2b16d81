/*
 * Configures the shared token cipher engine for triple DES: table rows follow theModes, columns
 * thePaddings, and blocks are 8 bytes.
 */
package com.ixnemex.security.provider;

public class Des3
  extends CipherImpl
{
  // CKM_DES3_ECB; CKM_DES3_CBC, CKM_DES3_CBC_PAD, CKM_DES3_CBC_PAD
  protected static final int[][] theDes3Mechs     = {
    { 306, }, { 307, 310, 310 }
                                                  };

  public Des3()
  {
    super();
    myKeyType = SecretKeyImpl.theAttrKey3Des;
    myAlgMechs = theDes3Mechs;
    myBlockSize = 8;
  }
}
