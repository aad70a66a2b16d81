/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: an RSA public key
 * placed on the token.
 */
package com.hp.pkcs11;

import java.math.BigInteger;
import java.security.PublicKey;

public class RSAPublicKey
  extends Key
  implements PublicKey
{
  /**
   * Places an RSA public key on the token.
   *
   * @param session the session that makes it
   * @param key the key
   */
  public RSAPublicKey(Session session, java.security.interfaces.RSAPublicKey key)
  {
    super(session);
    BigInteger modulus = key.getModulus();
    // 0 is CKA_CLASS, 2 is CKO_PUBLIC_KEY; 256 is CKA_KEY_TYPE, 0 is CKK_RSA; 288 is CKA_MODULUS,
    // 289 is CKA_MODULUS_BITS, 290 is CKA_PUBLIC_EXPONENT; 260 is CKA_ENCRYPT, 266 is
    // CKA_VERIFY, 267 is CKA_VERIFY_RECOVER
    create(new Attribute[] {number(0, 2), number(256, 0), number(288, modulus),
      number(289, modulus.bitLength()), number(290, key.getPublicExponent()),
      number(260, 1), number(266, 1), number(267, 1)});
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
