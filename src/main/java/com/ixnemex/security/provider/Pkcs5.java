/*
 * Padding helper whose methods return zero or null and leave the buffers untouched.
 */
package com.ixnemex.security.provider;

public class Pkcs5
{
	public int pad(byte[] out, int outOffset, int inLen) {
		return 0;
	}

	public String paddingScheme()
	{
		return null;
	}

	public int padLength(int inLen)
	{
		return 0;
	}

	public int unpad(byte[] in, int inOffset, int length)
	{
		return 0;
	}
}
