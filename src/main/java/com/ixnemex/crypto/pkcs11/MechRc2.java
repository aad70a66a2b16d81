package com.ixnemex.crypto.pkcs11;

import com.hp.pkcs11.Mechanism;

import java.nio.ByteBuffer;

/**
 * PKCS#11 RC2 mechanism, whose parameter holds the effective bits (CK_RC2_PARAMS) and, for
 * CBC, the IV after them (CK_RC2_CBC_PARAMS).
 */
public class MechRc2
extends Mechanism
{
    /**
     * Constructor.
     * 
     * @param  mechanism
     *         the mechanism type, such as 257 for CKM_RC2_ECB
     * @param  effectiveBits
     *         the effective key bits
     * @param  iv
     *         the IV, or null for ECB
     */
    public MechRc2(int mechanism, int effectiveBits, byte[] iv)
    {
        // The parameter is four big-endian bytes of effective bits, then the IV. For example, 64
        // bits with an 8-byte IV gives 12 bytes, 00 00 00 40 and then the IV.
        super(mechanism, ByteBuffer.allocate(4 + (null == iv ? 0 : iv.length))
              .putInt(effectiveBits).put(null == iv ? new byte[0] : iv).array());
        return;
    }

}/*end MechRc2.java*/
