/*
 * Sets up an RSA SignatureImpl with its own token-backed Md5 digest, and so its own session, plus
 * two fixed prefixes: the full one and the NoParam one.
 */
package com.ixnemex.security.provider;

public class Md5RsaSignature
extends SignatureImpl
{
	// Pre-built ASN.1 prefix for signature data object encoding
	protected static final byte[]	theMd5DigestInfo =
	{
		48, 32, 48, 12, 6, 8, 42, (byte) 134, 0x48, (byte) 134, (byte) 247, 13, 2, 5, 5, 0, 4, 16
	};
	protected static final byte[]	theMd5DiNoParam =
	{
		48, 30, 48, 10, 6, 8, 42, (byte) 134, 0x48, (byte) 134, (byte) 247, 13, 2, 5, 4, 16
	};

	public Md5RsaSignature()
	{
		super("RSA");
		myMd = new Md5();
		myDigestInfoPrefix = theMd5DigestInfo;
		myDigestInfoNoParam = theMd5DiNoParam;
	}
}
