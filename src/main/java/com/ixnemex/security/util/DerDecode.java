package com.ixnemex.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DER encoded elements from a stream.
 */
public class DerDecode
{
    protected InputStream myIn;

    /**
     * Constructor.
     * 
     * @param  encoded
     *         the encoded bytes
     */
    public DerDecode(byte[] encoded)
    {
        this(new ByteArrayInputStream(encoded));
    }

    /**
     * Constructor.
     * 
     * @param  in
     *         the stream of encoded bytes
     */
    public DerDecode(InputStream in)
    {
        myIn = in;
    }

    /**
     * Read the next element, whose identifier octet must be the given one.
     * 
     * @param  identifier
     *         the identifier octet, such as 0x30 for a SEQUENCE
     * @return the contents octets of the element
     * @throws AsnException
     *         if another element, a malformed or a truncated one is found
     */
    public byte[] read(int identifier)
    throws AsnException
    {
        // The whole identifier octet is compared, so the class and the constructed bit must match
        // as well as the tag.
        int found = next();
        if (found != identifier)
            throw new AsnException("Identifier " + found + " where " + identifier + " expected");
        int length = next();
        if (length >= 0x80)
        {
            // -- long form: the low bits count the length octets
            int count = length - 0x80;
            // A count of 0 is the indefinite form and is refused, as are counts above 3, so
            // lengths stay below 2^24. For example, 81 C8 is 200 and 82 01 2C is 300.
            if (count < 1 || count > 3)
                throw new AsnException("Unsupported length form " + length);
            for (length = 0; count > 0; count--)
                length = (length << 8) | next();
        }
        // If the stream ends before length bytes are read, next throws instead of returning a
        // short array.
        byte[] contents = new byte[length];
        for (int i = 0; i < length; i++)
            contents[i] = (byte) next();
        return contents;
    }

    /**
     * Read all the bytes left.
     * 
     * @return the bytes left
     * @throws AsnException
     *         if the stream cannot be read
     */
    public byte[] readRest()
    throws AsnException
    {
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        // This stops at the end of the stream and, unlike next, never throws for running out.
        for (int b = readByte(); b >= 0; b = readByte())
            rest.write(b);
        return rest.toByteArray();
    }

    private int next()
    throws AsnException
    {
        int b = readByte();
        if (b < 0)
            throw new AsnException("Truncated encoding");
        return b;
    }

    private int readByte()
    throws AsnException
    {
        try
        {
            return myIn.read();
        }
        catch (IOException e)
        {
            throw new AsnException(e.getMessage());
        }
    }
}/*end DerDecode.java*/
