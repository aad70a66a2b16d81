/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: an RSA private key
 * held by the token. The token here has no keys of its own, so one is placed on it.
 */
package com.hp.pkcs11;

import java.math.BigInteger;
import java.security.PrivateKey;

public class RSAPrivateKey
  extends Key
  implements PrivateKey
{
  /**
   * Places an RSA private key on the token.
   *
   * @param session the session that makes it
   * @param key the key
   */
  public RSAPrivateKey(Session session, java.security.interfaces.RSAPrivateKey key)
  {
    super(session);
    BigInteger modulus = key.getModulus();
    // 0 is CKA_CLASS, 3 is CKO_PRIVATE_KEY; 256 is CKA_KEY_TYPE, 0 is CKK_RSA; 288 is
    // CKA_MODULUS, 289 is CKA_MODULUS_BITS, 291 is CKA_PRIVATE_EXPONENT; 261 is CKA_DECRYPT,
    // 264 is CKA_SIGN
    create(new Attribute[] {number(0, 3), number(256, 0), number(288, modulus),
      number(289, modulus.bitLength()), number(291, key.getPrivateExponent()),
      number(261, 1), number(264, 1)});
  }

  /**
   * Returns the algorithm.
   *
   * @return "RSA"
   */
  public String getAlgorithm()
  {
    return "RSA";
  }
}
