package com.ixnemex.security.x509;

import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.AsnInteger;
import com.ixnemex.security.util.DerDecode;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA public key read from its X.509 encoding.
 */
public class RsaPublicKeyX509
implements RSAPublicKey
{
    /**
     * All three fields are set once in the constructor and never change after.
     */
    protected byte[]     myEncoded;
    protected BigInteger myModulus;
    protected BigInteger myPublicExponent;

    /**
     * Constructor.
     * 
     * @param  encoded
     *         the SubjectPublicKeyInfo
     * @param  rsaPublicKey
     *         the key it carries, an RSAPublicKey SEQUENCE of the modulus and the exponent
     * @throws AsnException
     *         if the key is malformed
     */
    public RsaPublicKeyX509(byte[] encoded, byte[] rsaPublicKey)
    throws AsnException
    {
        // The whole SubjectPublicKeyInfo is kept for getEncoded, not just the RSAPublicKey inside
        // it.
        myEncoded = encoded;
        // -- 0x30 is the identifier octet of a SEQUENCE
        DerDecode key = new DerDecode(new DerDecode(rsaPublicKey).read(0x30));
        // The modulus comes first, then the exponent, as in the RSAPublicKey SEQUENCE. Swapping
        // these two reads would swap the values.
        myModulus = new AsnInteger(key).getValue();
        myPublicExponent = new AsnInteger(key).getValue();
    }

    /**
     * Get the algorithm for this key.
     * 
     * @return "RSA"
     */
    public String getAlgorithm() { return "RSA"; }

    /**
     * Get the format for this key.
     * 
     * @return "X.509"
     */
    public String getFormat() { return "X.509"; }

    /**
     * Get the encoded form for this key.
     * 
     * @return the SubjectPublicKeyInfo
     */
    public byte[] getEncoded() { return myEncoded.clone(); }

    /**
     * Get the modulus for this key.
     * 
     * @return the modulus
     */
    public BigInteger getModulus() { return myModulus; }

    /**
     * Get the public exponent for this key.
     * 
     * @return the public exponent
     */
    public BigInteger getPublicExponent() { return myPublicExponent; }

}/*end RsaPublicKeyX509.java*/
