/*
 * MD5 digest run on a PKCS#11 token, giving 16-byte results.
 */
package com.ixnemex.security.provider;

public class Md5
extends MessageDigestImpl
{
	public Md5()
	{
		// 528 is CKM_MD5
		super("MD5", 528);
		myDigestLength = 16;
	}
}
