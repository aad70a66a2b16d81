/*
 * Sets up an RSA SignatureImpl with its own token-backed Md2 digest, and so its own session, plus
 * two fixed prefixes: the full one and the NoParam one.
 */
package com.ixnemex.security.provider;

public class Md2RsaSignature
extends SignatureImpl
{
	// Pre-built ASN.1 prefix for signature data object encoding
	protected static final byte[]	theMd2DigestInfo =
	{
		48, 32, 48, 12, 6, 8, 42, (byte) 134, 0x48, (byte) 134, (byte) 247, 13, 2, 2, 5, 0, 4, 16
	};
	protected static final byte[]	theMd2DiNoParam =
	{
		48, 30, 48, 10, 6, 8, 42, (byte) 134, 0x48, (byte) 134, (byte) 247, 13, 2, 2, 4, 16
	};

	public Md2RsaSignature()
	{
		super("RSA");
		myMd = new Md2();
		myDigestInfoPrefix = theMd2DigestInfo;
		myDigestInfoNoParam = theMd2DiNoParam;
	}
}
