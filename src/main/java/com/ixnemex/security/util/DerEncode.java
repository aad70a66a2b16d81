package com.ixnemex.security.util;

import java.io.ByteArrayOutputStream;

/**
 * Writes DER encoded elements.
 */
public class DerEncode
{
    protected ByteArrayOutputStream myOut = new ByteArrayOutputStream();

    /**
     * Write bytes as they are.
     * 
     * @param  octets
     *         the bytes
     * @return the number of bytes written
     */
    public int write(byte[] octets)
    {
        myOut.write(octets, 0, octets.length);
        return octets.length;
    }

    /**
     * Write an element: its identifier octet, its length and its contents.
     * 
     * @param  identifier
     *         the identifier octet, such as 0x30 for a SEQUENCE
     * @param  contents
     *         the contents octets
     * @return the number of bytes written
     */
    public int write(int identifier, byte[] contents)
    {
        int start = myOut.size();
        myOut.write(identifier);
        int length = contents.length;
        // Lengths below 128 take a single octet. 200 becomes 81 C8, and 300 becomes 82 01 2C.
        if (length < 0x80)
            myOut.write(length);
        else
        {
            // -- long form: the number of length octets, then the length
            int count = 1;
            while ((length >> (8 * count)) != 0)
                count++;
            myOut.write(0x80 + count);
            for (int shift = 8 * (count - 1); shift >= 0; shift -= 8)
                myOut.write(length >> shift);
        }
        write(contents);
        // The count covers the identifier, the length octets and the contents together.
        return myOut.size() - start;
    }

    /**
     * Get all that was written.
     * 
     * @return the bytes written
     */
    public byte[] toByteArray() { return myOut.toByteArray(); }

}/*end DerEncode.java*/
