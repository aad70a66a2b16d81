package com.ixnemex.security.provider;

public class Md5RsaSignature
extends SignatureImpl
{
	// Pre-built ASN.1 prefix for signature data object encoding
	protected static final byte[]	theMd5DigestInfo =
	{
		(byte) 48, (byte) 32, (byte) 48, (byte) 12, (byte) 6, (byte) 8, (byte) 42, (byte) 134, 0x48, (byte) 134, (byte) 247, (byte) 13, 2, 5, 5, 0, 4, 16
	};
	protected static final byte[]	theMd5DiNoParam =
	{
		(byte) 48, (byte) 30, (byte) 48, (byte) 10, (byte) 6, (byte) 8, (byte) 42, (byte) 134, 0x48, (byte) 134, (byte) 247, (byte) 13, 2, 5, 4, 16
	};

	public Md5RsaSignature()
	{
		super("RSA");
		myMd = new Md5();
		myDigestInfoPrefix = theMd5DigestInfo;
		myDigestInfoNoParam = theMd5DiNoParam;
	}
}
