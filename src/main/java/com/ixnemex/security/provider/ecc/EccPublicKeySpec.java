/*
 * Holds an ECC public key as a DER SEQUENCE of an algorithm identifier followed by a bit string.
 * It is built either by decoding DER bytes or from the two parts directly. decodeInner and
 * encodeInner handle the two fields in the same order, and getECPoint exposes the raw bit string
 * value.
 */
package com.ixnemex.security.provider.ecc;

import com.ixnemex.security.interfaces.EccPublicKey;
import com.ixnemex.security.util.AsnBitString;
import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.AsnObject;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.util.DerEncode;
import com.ixnemex.security.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.security.spec.KeySpec;

/**
 * Class representing an public ECC key specification.
 */

public class EccPublicKeySpec extends AsnObject implements EccPublicKey, KeySpec
{
    protected AlgorithmId   myAlgId = null;
    protected AsnBitString  myKey   = null;

    public EccPublicKeySpec(byte [] encoded)
    throws AsnException
    {
        super(theSequence);
        // The whole array is decoded from offset 0.
        decode(new DerDecode(new ByteArrayInputStream(encoded,0,encoded.length)));
    }

    public EccPublicKeySpec(AlgorithmId algId, AsnBitString publicKey)
    throws AsnException
    {
        super(theSequence);
        myAlgId = algId;
        myKey = publicKey;
    }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        // The field order here must match encodeInner, or re-encoded keys would not decode again.
        myAlgId = new AlgorithmId(decoder);
        myKey = new AsnBitString(decoder);
    }


    public int encodeInner(DerEncode encoder)
    throws AsnException
    {
        int length = 0;
        // The returned sum is the content length of the enclosing SEQUENCE.
        length +=  myAlgId.encode(encoder);
        length +=  myKey.encode(encoder);
        return length;
    }

    public String getAlgorithm()
    {
        return "ECC";
    }

    public byte[] getECPoint()
    {
        return myKey.getValue();
    }

    public byte[] getEncoded()
    {
        try {
            // An encoding failure is swallowed here, so callers get null instead of an exception.
            return toByteArray();
        }
        catch (AsnException e) {}
        return null;
    }

    public String getFormat()
    {
        return "X.509";
    }
}
