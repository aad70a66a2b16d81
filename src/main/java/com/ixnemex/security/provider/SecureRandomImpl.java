package com.ixnemex.security.provider;

import java.security.SecureRandom;

/**
 * Secure random implementation.
 * 
 * All functions are inherited from the default SecureRandom implementation.
 */
public class SecureRandomImpl
extends SecureRandom
{
    ///////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public SecureRandomImpl() { super(); }

    /**
     * Constructor.
     * 
     * @param  seed
     *         the seed to be used
     */
    public SecureRandomImpl(byte[] seed) { super(seed); }

    /**
     * Not implemented.
     * 
     * @param  seed
     *         the seed
     */
    private void x_setSeed(byte[] seed) { return; }

    /**
     * Not implemented.
     * 
     * @param  buffer
     *         the byte array where the pseudo random data will be place
     */
    private void x_nextBytes(byte[] buffer) { return; }
}/*end SecureRandomImpl.java*/
