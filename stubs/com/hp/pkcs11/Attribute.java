/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: an attribute of a
 * token object, its integers held big-endian.
 */
package com.hp.pkcs11;

import java.math.BigInteger;

public class Attribute
{
  protected int    myType;
  protected byte[] myValue;

  /**
   * Constructor.
   *
   * @param type the attribute, such as 17 for CKA_VALUE
   * @param value the value
   */
  public Attribute(int type, byte[] value)
  {
    myType = type;
    myValue = value;
  }

  /**
   * Returns the attribute.
   *
   * @return the attribute
   */
  public int getType()
  {
    return myType;
  }

  /**
   * Returns the value.
   *
   * @return the value
   */
  public byte[] getValue()
  {
    return myValue;
  }

  /**
   * Reads an integer value.
   *
   * @param value the value
   * @return the integer
   */
  public static int toInt(byte[] value)
  {
    return new BigInteger(value).intValue();
  }
}
