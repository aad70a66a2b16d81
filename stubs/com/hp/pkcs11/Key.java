/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a key object on the
 * token, whose values stay there.
 */
package com.hp.pkcs11;

public class Key
  extends ObjectHandle
{
  /**
   * Constructor for a key not yet made.
   *
   * @param session the session that makes it
   */
  public Key(Session session)
  {
    super(session);
  }

  /**
   * Returns no format, since the token does not hand the key out.
   *
   * @return null
   */
  public String getFormat()
  {
    return null;
  }

  /**
   * Returns no encoding, since the token does not hand the key out.
   *
   * @return null
   */
  public byte[] getEncoded()
  {
    return null;
  }
}
