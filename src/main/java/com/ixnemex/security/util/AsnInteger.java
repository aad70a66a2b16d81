package com.ixnemex.security.util;

import java.math.BigInteger;

/**
 * DER INTEGER.
 */
public class AsnInteger
extends AsnObject
{
    protected BigInteger myValue;

    /**
     * Constructor - reads an INTEGER.
     * 
     * @param  decoder
     *         the decoder positioned at the INTEGER
     * @throws AsnException
     *         if no well formed INTEGER is found
     */
    public AsnInteger(DerDecode decoder)
    throws AsnException
    {
        super(2); // INTEGER
        decode(decoder);
    }

    /**
     * Get the value.
     * 
     * @return the value
     */
    public BigInteger getValue() { return myValue; }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        byte[] contents = decoder.readRest();
        if (contents.length == 0)
            throw new AsnException("Empty INTEGER");
        // The contents are signed two's complement: {0x00, 0x80} reads as 128 and {0x80} as -128.
        myValue = new BigInteger(contents);
    }

    public int encodeInner(DerEncode encoder)
    {
        // This writes the minimal form, so a padded input such as {0x00, 0x01} re-encodes as
        // {0x01}.
        return encoder.write(myValue.toByteArray());
    }
}/*end AsnInteger.java*/
