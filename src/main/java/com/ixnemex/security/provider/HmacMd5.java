/*
 * HMAC over the MD5 digest that the iD2 provider registers.
 */
package com.ixnemex.security.provider;

public class HmacMd5
extends Hmac
{
	public HmacMd5()
	{
		super("MD5");
	}
}
