/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a token with one slot,
 * whose mechanisms the JDK's own providers carry out.
 */
package com.hp.pkcs11;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Pkcs11
{
  /** The one slot. */
  protected static final long                  theSlotId     = 1;

  protected static final Pkcs11                theInstance   = new Pkcs11();

  /** For each mechanism, the JDK algorithm and the provider that carries it out. */
  protected static final Map<Integer, String[]> theMechanisms = new HashMap<Integer, String[]>();
  static
  {
    // CKM_MD2, CKM_MD5, CKM_SHA_1
    mechanism(512, "MD2", "SUN");
    mechanism(528, "MD5", "SUN");
    mechanism(544, "SHA-1", "SUN");
    // CKM_DES_ECB, CKM_DES_CBC, CKM_DES_CBC_PAD
    mechanism(289, "DES/ECB/NoPadding", "SunJCE");
    mechanism(290, "DES/CBC/NoPadding", "SunJCE");
    mechanism(293, "DES/CBC/PKCS5Padding", "SunJCE");
    // CKM_DES3_ECB, CKM_DES3_CBC, CKM_DES3_CBC_PAD
    mechanism(306, "DESede/ECB/NoPadding", "SunJCE");
    mechanism(307, "DESede/CBC/NoPadding", "SunJCE");
    mechanism(310, "DESede/CBC/PKCS5Padding", "SunJCE");
    // CKM_RC2_ECB, CKM_RC2_CBC, CKM_RC2_CBC_PAD
    mechanism(257, "RC2/ECB/NoPadding", "SunJCE");
    mechanism(258, "RC2/CBC/NoPadding", "SunJCE");
    mechanism(261, "RC2/CBC/PKCS5Padding", "SunJCE");
    // CKM_RC4
    mechanism(273, "ARCFOUR", "SunJCE");
    // CKM_RSA_PKCS, CKM_RSA_X_509
    mechanism(1, "RSA/ECB/PKCS1Padding", "SunJCE");
    mechanism(3, "RSA/ECB/NoPadding", "SunJCE");
  }

  private static void mechanism(int type, String algorithm, String provider)
  {
    theMechanisms.put(type, new String[] {algorithm, provider});
  }

  /**
   * Returns the token.
   *
   * @return the token
   */
  public static Pkcs11 getInstance()
  {
    return theInstance;
  }

  /**
   * Opens a session on the slot that has a mechanism.
   *
   * @param application the application that asks
   * @param mechanism the mechanism
   * @return the session
   * @throws NoSuchAlgorithmException when no slot has the mechanism
   */
  public Session getMechSession(String application, int mechanism)
    throws NoSuchAlgorithmException
  {
    if (!theMechanisms.containsKey(mechanism)) {
      throw new NoSuchAlgorithmException("No slot has mechanism " + mechanism);
    }
    return new Session(theSlotId);
  }

  /**
   * Opens a session on a slot.
   *
   * @param application the application that asks
   * @param slotId the slot
   * @return the session
   */
  public Session getSlotSession(String application, long slotId)
  {
    return new Session(slotId);
  }
}
