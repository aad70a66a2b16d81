/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a mechanism with its
 * parameter.
 */
package com.hp.pkcs11;

public class Mechanism
{
  protected int    myType;
  protected byte[] myParameter;

  /**
   * Constructor for a mechanism without a parameter.
   *
   * @param type the mechanism, such as 1 for CKM_RSA_PKCS
   */
  public Mechanism(int type)
  {
    this(type, null);
  }

  /**
   * Constructor.
   *
   * @param type the mechanism
   * @param parameter the parameter, such as the IV of a CBC mechanism, or null
   */
  public Mechanism(int type, byte[] parameter)
  {
    myType = type;
    myParameter = parameter;
  }

  /**
   * Returns the mechanism.
   *
   * @return the mechanism
   */
  public int getType()
  {
    return myType;
  }

  /**
   * Returns the parameter.
   *
   * @return the parameter, or null
   */
  public byte[] getParameter()
  {
    return myParameter;
  }
}
