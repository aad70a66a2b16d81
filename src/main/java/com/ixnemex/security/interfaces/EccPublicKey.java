package com.ixnemex.security.interfaces;

import java.security.PublicKey;

/**
 * ECC public key.
 */
public interface EccPublicKey
extends PublicKey
{
    /**
     * Get the EC point of the key, as its encoding carries it.
     * 
     * @return the EC point
     */
    public byte[] getECPoint();
}/*end EccPublicKey.java*/
