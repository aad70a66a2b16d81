package com.ixnemex.crypto.pkcs11;

/**
 * PKCS#11 template attribute with a boolean value, held as 1 or 0.
 */
public class AttributeBoolean
extends AttributeInteger
{
    /**
     * Constructor.
     * 
     * @param  type
     *         the attribute type, such as 260 for CKA_ENCRYPT
     * @param  value
     *         the boolean value
     */
    public AttributeBoolean(int type, boolean value)
    {
        // The value goes on as one byte: true gives {1} and false gives {0}.
        super(type, value ? 1 : 0);
        return;
    }

}/*end AttributeBoolean.java*/
