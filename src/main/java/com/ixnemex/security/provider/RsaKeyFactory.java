package com.ixnemex.security.provider;

import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.x509.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Implementation of an RSA KeyFactory.
 */
public class RsaKeyFactory
extends KeyFactorySpi
{
    /**
     * Not implemented.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
    {
        // Private keys exist only as token handles, so none is built from a spec.
        throw new InvalidKeySpecException
            ("RsaKeyFactory.engineGeneratePrivate() not implemented");
    }

    /**
     * Create a public key out of the input key spec.
     * 
     * @param  keySpec
     *         the key specification
     * @return a public key constructed from the input key specification
     * @throws InvalidKeySpecException
     *         if anything wrong happens during the creation or keySpec not instance
     *         of X509EncodedKeySpec
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
    {
        // Only X.509 SubjectPublicKeyInfo encodings are understood. PKCS #8 and RSAPublicKeySpec
        // are rejected as unknown.
        if(keySpec instanceof X509EncodedKeySpec)
        {
            X509EncodedKeySpec x509Key = (X509EncodedKeySpec)keySpec;
            try
            {
            	PublicKeyInfo pki = new PublicKeyInfo(new DerDecode(x509Key.getEncoded()));
            	// The key is returned as decoded, with no check that it is an RSA key.
            	return pki.getKeyInstance();
            }
            catch (AsnException e)
            {
                // The message carries the spec's format, not the decoder's error text.
                throw new InvalidKeySpecException
                    ("format: " + x509Key.getFormat());
            }
        }
        else
            throw new InvalidKeySpecException("Unknown KeySpec");
    }

    /**
     * Not implemented.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
    throws InvalidKeySpecException
    {
        throw new InvalidKeySpecException
            ("RsaKeyFactory.engineGetKeySpec() not implemented");
    }

    /**
     * Not implemented.
     */
    protected Key engineTranslateKey(Key key)
    throws InvalidKeyException
    {
        // Keys are never translated. Callers pass keys this provider already knows.
        throw new InvalidKeyException
            ("RsaKeyFactory.engineTranslateKey() not implemented");
    }
}/*end RsaKeyFactory.java*/
