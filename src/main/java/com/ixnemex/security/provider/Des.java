/*
 * Configures the shared token cipher engine for DES: table rows follow theModes, columns
 * thePaddings, and blocks are 8 bytes.
 */
package com.ixnemex.security.provider;

public class Des
  extends CipherImpl
{
  // CKM_DES_ECB; CKM_DES_CBC, CKM_DES_CBC_PAD, CKM_DES_CBC_PAD
  protected static final int[][] theDesMechs      = {
    { 289, }, { 290, 293, 293 }
                                                  };

  public Des()
  {
    super();
    myKeyType = SecretKeyImpl.theAttrKeyDes;
    myAlgMechs = theDesMechs;
    myBlockSize = 8;
  }
}
