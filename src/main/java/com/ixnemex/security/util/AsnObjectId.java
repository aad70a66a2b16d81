package com.ixnemex.security.util;

/**
 * DER OBJECT IDENTIFIER.
 */
public class AsnObjectId
extends AsnObject
{
    /**
     * The contents are kept so that encodeInner writes back exactly the bytes that were read.
     */
    protected byte[] myContents;
    protected String myValue;

    /**
     * Constructor - reads an OBJECT IDENTIFIER.
     * 
     * @param  decoder
     *         the decoder positioned at the OBJECT IDENTIFIER
     * @throws AsnException
     *         if no well formed OBJECT IDENTIFIER is found
     */
    public AsnObjectId(DerDecode decoder)
    throws AsnException
    {
        super(6); // OBJECT IDENTIFIER
        decode(decoder);
    }

    /**
     * Get the value in dotted form, such as "1.2.840.113549.1.1.1".
     * 
     * @return the dotted form
     */
    public String getValue() { return myValue; }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        myContents = decoder.readRest();
        StringBuilder dotted = new StringBuilder();
        // Example: 2A gives 42, read as "1.2". Then 86 48 gives (6 << 7) | 0x48 = 840, so the
        // result is "1.2.840".
        long arc = 0;
        for (int i = 0; i < myContents.length; i++)
        {
            // -- base 128, high bit set on all but the last byte of each subidentifier
            arc = (arc << 7) | (myContents[i] & 0x7F);
            if ((myContents[i] & 0x80) != 0)
                continue;
            if (dotted.length() == 0)
            {
                // -- the first subidentifier joins the first two arcs
                long first = Math.min(arc / 40, 2);
                // A first subidentifier of 1079 gives "2.999", because the first arc never goes
                // above 2.
                dotted.append(first).append('.').append(arc - 40 * first);
            }
            else
                dotted.append('.').append(arc);
            arc = 0;
        }
        // Empty contents, or a last byte with its high bit set, leave a subidentifier unfinished.
        // The length test comes first, so empty contents are never indexed.
        if (dotted.length() == 0 || (myContents[myContents.length - 1] & 0x80) != 0)
            throw new AsnException("Malformed OBJECT IDENTIFIER");
        myValue = dotted.toString();
    }

    public int encodeInner(DerEncode encoder)
    {
        return encoder.write(myContents);
    }
}/*end AsnObjectId.java*/
