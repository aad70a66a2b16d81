package com.ixnemex.crypto.pkcs11;

import com.hp.pkcs11.Attribute;

import java.math.BigInteger;

/**
 * PKCS#11 template attribute with an integer value.
 */
public class AttributeInteger
extends Attribute
{
    /**
     * Constructor.
     * 
     * @param  type
     *         the attribute type, such as 256 for CKA_KEY_TYPE
     * @param  value
     *         the integer value
     */
    public AttributeInteger(int type, int value)
    {
        // This is minimal big-endian two's complement: 1 gives {1}, 256 gives {1, 0}, 128 gives
        // {0, -128} and -1 gives {-1}.
        super(type, BigInteger.valueOf(value).toByteArray());
        return;
    }

    /**
     * Get the integer value.
     * 
     * @return the integer value
     */
    public int getInt() { return toInt(getValue()); }

}/*end AttributeInteger.java*/
