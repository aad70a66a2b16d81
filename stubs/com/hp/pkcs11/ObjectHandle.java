/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: an object on the
 * token, made in a session and holding its attributes.
 */
package com.hp.pkcs11;

import java.math.BigInteger;

public class ObjectHandle
{
  protected Session     mySession;
  protected Attribute[] myAttributes = {};

  /**
   * Constructor for an object not yet made.
   *
   * @param session the session that makes it
   */
  public ObjectHandle(Session session)
  {
    mySession = session;
  }

  /**
   * Makes the object on the token.
   *
   * @param template its attributes
   */
  public void create(Attribute[] template)
  {
    myAttributes = template.clone();
  }

  /**
   * Returns the session that made the object.
   *
   * @return the session
   */
  public Session getSession()
  {
    return mySession;
  }

  /**
   * Reads attributes of the object.
   *
   * @param types the attributes to read
   * @return the attributes, in the order asked
   * @throws Pkcs11Exception when the object lacks one
   */
  public Attribute[] getAttributeValue(int[] types) throws Pkcs11Exception
  {
    Attribute[] found = new Attribute[types.length];
    for (int i = 0; i < types.length; i++) {
      byte[] value = value(types[i]);
      if (value == null) {
        // 18 is CKR_ATTRIBUTE_TYPE_INVALID
        throw new Pkcs11Exception(18, "No attribute " + types[i]);
      }
      found[i] = new Attribute(types[i], value);
    }
    return found;
  }

  byte[] value(int type)
  {
    for (Attribute attribute : myAttributes) {
      if (attribute.getType() == type) {
        return attribute.getValue();
      }
    }
    return null;
  }

  static Attribute number(int type, BigInteger value)
  {
    return new Attribute(type, value.toByteArray());
  }

  static Attribute number(int type, long value)
  {
    return number(type, BigInteger.valueOf(value));
  }
}
