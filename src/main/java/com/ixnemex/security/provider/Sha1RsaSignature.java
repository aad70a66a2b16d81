package com.ixnemex.security.provider;

/**
 * SHA-1 with RSA signature algorithm.
 */
public class Sha1RsaSignature
extends SignatureImpl
{
	// -- digest info with and without NULL param
    protected static final byte[] theSha1DigestInfo;
    /**
     * The prefix is put before the 20-byte hash. With the NULL parameter it is 15 bytes, giving 35
     * in all, and the outer length 0x21 = 33 = 2 + 9 + 2 + 20.
     */
    protected static final byte[] theSha1DiNoParam;
    static
    {
        // -- Assembled from PKCS definitions:
        // ---- digestInfo ::= SEQUENCE {
        // ------ digestAlgorithm A,
        // ------ digest OCTET STRING }
        // ---- A ::= SEQUENCE {algorithm OBJECT IDENTIFIER, parameter ANY DEFINED
        // ------ BY algorithm OPTIONAL }
        byte[] dinf = {0x30, 0x21,          // SEQUENCE, length 33 = digest
                       0x30, 0x09,          // SEQUENCE, length 9 = algorithm
                       0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, // OID 1.3.14.3.2.26 (SHA-1)
                       0x05, 0x00,          // NULL
                       0x04, 0x14};         // OCTECT STRING, length 20
        theSha1DigestInfo = dinf;
        // This is the same prefix without the NULL, so the inner length is 7 and the outer length
        // 0x1F = 31 = 2 + 7 + 2 + 20, 13 bytes in all.
        theSha1DiNoParam = new byte[] {0x30, 0x1F, 0x30, 0x07,
                                       0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A,
                                       0x04, 0x14};
    }

    /**
     * Constructor.
     */
    public Sha1RsaSignature()
    {
        super("RSA");
        myMd = new Sha1();
        myDigestInfoPrefix = theSha1DigestInfo;
        // Both forms are kept so that a signature using either encoding can be matched.
        myDigestInfoNoParam = theSha1DiNoParam;
        return;
    }
}/*end Sha1RsaSignature.java*/
