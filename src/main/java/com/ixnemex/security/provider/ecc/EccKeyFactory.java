/*
 * Key factory whose only working operation turns an EccPublicKeySpec into a public key. Private
 * key generation, key spec extraction and key translation each always throw.
 */
package com.ixnemex.security.provider.ecc;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class EccKeyFactory extends java.security.KeyFactorySpi
{
    protected PrivateKey engineGeneratePrivate(KeySpec theKeySpec)
    throws InvalidKeySpecException
    {
        throw new InvalidKeySpecException( "ECCKeyFactory.engineGeneratePrivate: Not implemented" );
    }

    protected PublicKey engineGeneratePublic(KeySpec theKeySpec)
    throws InvalidKeySpecException
    {
        // The spec is itself a public key, so the same object is returned as the key, without
        // conversion. Any other spec type, including null, fails the instanceof test and reaches
        // the exception.
        if ( theKeySpec instanceof EccPublicKeySpec )
            return (EccPublicKeySpec) theKeySpec;
        throw new InvalidKeySpecException( "EccKeyFactory:engineGeneratePublic Unknown key spec" );
    }

    protected KeySpec engineGetKeySpec(Key theKey, Class theKeySpec)
    throws InvalidKeySpecException
    {
        throw new InvalidKeySpecException( "ECCKeyFactory.engineGetKeySpec: Not implemented" );
    }

    protected Key engineTranslateKey(Key theKey)
    throws InvalidKeyException
    {
        throw new InvalidKeyException( "ECCKeyFactory.engineTranslateKey: Not implemented" );
    }
}
