package com.ixnemex.security.provider;

/**
 * The SHA-1 cryptographic digest algorithm implementation.
 */
public class Sha1
extends MessageDigestImpl
{
    /**
     * Constructor.
     */
    public Sha1()
    {
        // -- 544 = CKM_SHA_1
        super("SHA-1", 544);
        // SHA-1 yields 160 bits, so 20 bytes.
        myDigestLength = 20;
        return;
    }
}/*end Sha1.java*/
