package com.ixnemex.security.util;

/**
 * Base of a DER encoded object: the identifier and the length here, the contents in a subclass.
 */
public abstract class AsnObject
{
    /**
     * Bit set in a tag for a constructed encoding.
     */
    public static final int theConstructed = 0x10000000;

    /**
     * Tag of the universal SEQUENCE.
     */
    public static final int theSequence = theConstructed | 16;

    protected int myTag;

    /**
     * Constructor.
     * 
     * @param  tag
     *         the universal tag number, with theConstructed set for a constructed encoding
     */
    protected AsnObject(int tag)
    {
        myTag = tag;
    }

    /**
     * Read this object: its identifier, which must be this one's, its length and its contents.
     * 
     * @param  decoder
     *         the decoder positioned at the object
     * @throws AsnException
     *         if another object, a malformed or a truncated one is found
     */
    public void decode(DerDecode decoder)
    throws AsnException
    {
        // read consumes the whole element: identifier, length and contents. The subclass then gets
        // a decoder over the contents alone, so its readRest cannot run into the next element.
        decodeInner(new DerDecode(decoder.read(identifier())));
    }

    /**
     * Write this object.
     * 
     * @param  encoder
     *         the encoder
     * @return the number of bytes written
     * @throws AsnException
     *         if the contents cannot be written
     */
    public int encode(DerEncode encoder)
    throws AsnException
    {
        DerEncode inner = new DerEncode();
        // The contents go to a separate buffer first, because the length octets come before them
        // and need their size.
        encodeInner(inner);
        return encoder.write(identifier(), inner.toByteArray());
    }

    /**
     * Get the encoding of this object.
     * 
     * @return the encoding
     * @throws AsnException
     *         if the contents cannot be written
     */
    public byte[] toByteArray()
    throws AsnException
    {
        DerEncode encoder = new DerEncode();
        encode(encoder);
        return encoder.toByteArray();
    }

    /**
     * Read the contents.
     * 
     * @param  decoder
     *         the decoder over the contents octets alone
     * @throws AsnException
     *         if the contents are malformed
     */
    public abstract void decodeInner(DerDecode decoder)
    throws AsnException;

    /**
     * Write the contents.
     * 
     * @param  encoder
     *         the encoder
     * @return the number of bytes written
     * @throws AsnException
     *         if the contents cannot be written
     */
    public abstract int encodeInner(DerEncode encoder)
    throws AsnException;

    private int identifier()
    {
        // Only the constructed bit and the low five bits of the tag reach the octet, and the class
        // is always universal. theSequence gives 0x20 | 16 = 0x30, and INTEGER 2 gives 0x02.
        return ((myTag & theConstructed) != 0 ? 0x20 : 0) | (myTag & 0x1F);
    }
}/*end AsnObject.java*/
