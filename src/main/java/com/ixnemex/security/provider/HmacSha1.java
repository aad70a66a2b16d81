/*
 * HMAC over the SHA-1 digest that the iD2 provider registers.
 */
package com.ixnemex.security.provider;

public class HmacSha1
extends Hmac
{
	public HmacSha1()
	{
		super("SHA-1");
	}
}
