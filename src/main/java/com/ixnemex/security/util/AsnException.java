package com.ixnemex.security.util;

/**
 * Thrown when a DER encoding cannot be read or written.
 */
public class AsnException
extends Exception
{
    /**
     * Constructor.
     * 
     * @param  message
     *         what went wrong
     */
    public AsnException(String message)
    {
        // Only the message is kept. DerDecode passes an IOException's message here without its
        // cause.
        super(message);
    }
}/*end AsnException.java*/
