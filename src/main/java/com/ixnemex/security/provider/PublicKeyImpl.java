package com.ixnemex.security.provider;

import com.hp.pkcs11.Attribute;
import com.hp.pkcs11.ObjectHandle;
import com.hp.pkcs11.Session;
import com.ixnemex.crypto.pkcs11.AttributeBoolean;
import com.ixnemex.crypto.pkcs11.AttributeInteger;
import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.x509.PublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Implementation of an RSA public key.
 * 
 * Has CKA_CLASS=CKO_PUBLIC_KEY
 * Has CKA_KEY_TYPE=CKK_RSA
 */
public class PublicKeyImpl
implements RSAPublicKey
{
    /**
     * Holds the token object for this key. It is null after a failed create, and getHandle() then
     * returns null.
     */
    protected ObjectHandle myHandle;

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Public key attributes.
     */
    // -- CKA_CLASS = CKO_PUBLIC_KEY
    public static final AttributeInteger theAttrPublicKey =
        new AttributeInteger(0, 2);
    // -- CKA_KEY_TYPE = CKK_RSA
    public static final AttributeInteger theAttrKeyRsa =
        new AttributeInteger(256, 0);
    // -- CKA_ENCRYPT
    public static final AttributeInteger theAttrEncrypt =
        new AttributeBoolean(260, true);
    // -- CKA_VERIFY
    public static final AttributeInteger theAttrVerify =
        new AttributeBoolean(266, true);

    /**
     * Returned by getAlgorithm(). The modulus and exponent live only in the token, so getModulus()
     * and getPublicExponent() return null.
     */
    private static final String theAlgorithm = "RSA";

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor - requires an object handle for an already created RSA public
     * key.
     * 
     * @param  key
     *         the object handle for the RSA public key
     */
    public PublicKeyImpl(ObjectHandle key)
    {
        // The handle is stored as given. No check is made that it refers to an RSA public key.
        myHandle = key;
        return;
    }

    /**
     * Constructor - creates an RSA key if the specified key can be transformed
     * 
     * @param  key
     *         the key to be created as RSA key
     * @param  session
     *         the session associated with this key
     * @throws InvalidKeyException
     *         if key cannot be transformed
     */
    public PublicKeyImpl(PublicKey key, Session session)
    throws InvalidKeyException
    {
        if (null == key)
            throw new InvalidKeyException("No key");

        // A non-RSA key object is re-decoded from its X.509 encoding. This lets an RSA key held in
        // another provider's class be accepted.
        if (!(key instanceof RSAPublicKey))
        {
            try
            {
                PublicKeyInfo pki = new PublicKeyInfo(new DerDecode(key.getEncoded()));
                key = pki.getKeyInstance();
            }
            catch (AsnException e)
            {
                throw new InvalidKeyException("Not RSAPublicKey, " + e.getMessage());
            }
            // Decoding can yield a key of another algorithm, which is refused here.
            if (!(key instanceof RSAPublicKey))
                throw new InvalidKeyException("Not RSAPublicKey");
        }
        createRsaPublicKey((RSAPublicKey) key, session);
    }

    /**
     * Create an RSA key
     * 
     * @param  key
     *         the RSA public key
     * @param  session
     *         the session associated with the key
     * @throws InvalidKeyException
     *         if key cannot be transformed
     */
    private void createRsaPublicKey(RSAPublicKey key, Session session)
    throws InvalidKeyException
    {
        try 
        { 
            // -- 288 = CKA_MODULUS, 290 = CKA_PUBLIC_EXPONENT
            Attribute tmpl[] = {theAttrPublicKey, theAttrKeyRsa, theAttrEncrypt, theAttrVerify, new Attribute(288,key.getModulus().toByteArray()), new Attribute(290,key.getPublicExponent().toByteArray())};
            // CKA_MODULUS and CKA_PUBLIC_EXPONENT take BigInteger.toByteArray(), which is
            // big-endian two's complement. A 1024-bit modulus with its top bit set therefore
            // becomes 129 bytes with a leading zero.
            myHandle = new ObjectHandle(session);
            myHandle.create(tmpl);
        }
        catch (Exception e) //---------- if create fails
        {
            // Any failure, including one thrown by the key's getters, leaves no handle and
            // surfaces as InvalidKeyException.
            myHandle = null;
            throw new InvalidKeyException(e.getMessage());
        }
        return;
    }

    /**
     * Get the object handle for this key.
     * 
     * @return the object handle for this key
     */
    public ObjectHandle getHandle() { return myHandle; }

    /**
     * Get the algorithm for this key.
     * 
     * @return the algorithm for this key
     */
    public String getAlgorithm() { return  theAlgorithm; }

    /**
     * Get the format for this key.
     * 
     * @return the format for this key (always null)
     */
    public String getFormat() { return null; }

    /**
     * Get the encoded form for this key.
     * 
     * @return the encoded form for this key (always null)
     */
    public byte[] getEncoded() { return null; }

    /**
     * Get the modulus for this key.
     * 
     * @return the modulus for this key (always null)
     */
    public BigInteger getModulus() { return null; }

    /**
     * Get the public exponent for this key.
     * 
     * @return the public exponent for this key (always null)
     */
    public BigInteger getPublicExponent() { return null; }

}/*end PublicKeyImpl.java*/
