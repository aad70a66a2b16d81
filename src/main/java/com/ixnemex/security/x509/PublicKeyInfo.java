package com.ixnemex.security.x509;

import com.ixnemex.security.util.AsnBitString;
import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.AsnObject;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.util.DerEncode;

import java.security.PublicKey;

/**
 * X.509 SubjectPublicKeyInfo: an AlgorithmIdentifier and the key as a BIT STRING.
 */
public class PublicKeyInfo
extends AsnObject
{
    // -- rsaEncryption
    protected static final String theRsaOid = "1.2.840.113549.1.1.1";

    protected AlgorithmId  myAlgId;
    protected AsnBitString myKey;

    /**
     * Constructor - reads a SubjectPublicKeyInfo.
     * 
     * @param  decoder
     *         the decoder positioned at the SubjectPublicKeyInfo
     * @throws AsnException
     *         if no well formed SubjectPublicKeyInfo is found
     */
    public PublicKeyInfo(DerDecode decoder)
    throws AsnException
    {
        super(theSequence);
        decode(decoder);
    }

    /**
     * Get the public key.
     * 
     * @return the public key
     * @throws AsnException
     *         if the key is not an RSA key, or is malformed
     */
    public PublicKey getKeyInstance()
    throws AsnException
    {
        // Only rsaEncryption is accepted, and any other algorithm throws even if it is well
        // formed.
        if (!theRsaOid.equals(myAlgId.getOid()))
            throw new AsnException("No public key for algorithm " + myAlgId.getOid());
        // The encoding is rebuilt from the parts read. Since the algorithm and the key are kept as
        // read, it matches DER input byte for byte.
        return new RsaPublicKeyX509(toByteArray(), myKey.getValue());
    }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        myAlgId = new AlgorithmId(decoder);
        // The order matters: the AlgorithmIdentifier comes first and the BIT STRING follows.
        myKey = new AsnBitString(decoder);
    }

    public int encodeInner(DerEncode encoder)
    throws AsnException
    {
        return myAlgId.encode(encoder) + myKey.encode(encoder);
    }
}/*end PublicKeyInfo.java*/
