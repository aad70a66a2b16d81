package com.ixnemex.security.util;

import java.util.Arrays;

/**
 * DER BIT STRING.
 */
public class AsnBitString
extends AsnObject
{
    /**
     * It is kept as read, so encodeInner writes the same first octet back.
     */
    protected int    myUnusedBits;
    protected byte[] myValue;

    /**
     * Constructor - reads a BIT STRING.
     * 
     * @param  decoder
     *         the decoder positioned at the BIT STRING
     * @throws AsnException
     *         if no well formed BIT STRING is found
     */
    public AsnBitString(DerDecode decoder)
    throws AsnException
    {
        super(3); // BIT STRING
        decode(decoder);
    }

    /**
     * Get the bits, without the unused-bits octet.
     * 
     * @return the bits
     */
    public byte[] getValue() { return myValue; }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        // The decoder holds this element's contents alone, so the rest is exactly the unused-bits
        // octet followed by the bits.
        byte[] contents = decoder.readRest();
        if (contents.length == 0)
            throw new AsnException("BIT STRING without its unused-bits octet");
        myUnusedBits = contents[0];
        // A lone unused-bits octet gives an empty value.
        myValue = Arrays.copyOfRange(contents, 1, contents.length);
    }

    public int encodeInner(DerEncode encoder)
    {
        return encoder.write(new byte[] {(byte) myUnusedBits}) + encoder.write(myValue);
    }
}/*end AsnBitString.java*/
