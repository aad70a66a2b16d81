/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a secret key placed
 * on the token.
 */
package com.hp.pkcs11;

public class SecretKey
  extends Key
{
  /**
   * Places a secret key on the token.
   *
   * @param session the session that makes it
   * @param key the key, whose encoding is its value
   * @param keyType the key type, such as 19 for CKK_DES
   */
  public SecretKey(Session session, java.security.Key key, int keyType)
  {
    super(session);
    // 0 is CKA_CLASS, 4 is CKO_SECRET_KEY; 256 is CKA_KEY_TYPE; 17 is CKA_VALUE;
    // 260 is CKA_ENCRYPT, 261 is CKA_DECRYPT
    create(new Attribute[] {number(0, 4), number(256, keyType),
      new Attribute(17, key.getEncoded()), number(260, 1), number(261, 1)});
  }
}
