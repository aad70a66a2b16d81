/*
 * MD2 digest run on a PKCS#11 token, giving 16-byte results.
 */
package com.ixnemex.security.provider;

public class Md2
  extends MessageDigestImpl
{
  public Md2()
  {
    // 512 is CKM_MD2
    super("MD2", 512);
    myDigestLength = 16;
  }
}
