/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a failure of the
 * token, with its PKCS#11 return code.
 */
package com.hp.pkcs11;

public class Pkcs11Exception
  extends Exception
{
  protected int myCode;

  /**
   * Constructor.
   *
   * @param code the PKCS#11 return code
   * @param message what failed
   */
  public Pkcs11Exception(int code, String message)
  {
    super(message);
    myCode = code;
  }

  /**
   * Returns the PKCS#11 return code.
   *
   * @return the code
   */
  public int getCode()
  {
    return myCode;
  }
}
