package com.ixnemex.security.provider;

import com.hp.pkcs11.Attribute;
import com.hp.pkcs11.ObjectHandle;
import com.hp.pkcs11.Session;
import com.ixnemex.crypto.pkcs11.AttributeBoolean;
import com.ixnemex.crypto.pkcs11.AttributeInteger;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * Implementation of a secret key.
 */
public class SecretKeyImpl
{
    /**
     * This is the token object for the key. It is null after a failed create.
     */
    protected ObjectHandle myHandle;

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Secret key attributes.
     */
    // -- CKA_CLASS = CKO_SECRET_KEY
    public static final AttributeInteger theAttrSecretKey =
        new AttributeInteger(0, 4);
    // -- CKA_KEY_TYPE = CKK_DES
    public static final AttributeInteger theAttrKeyDes =
        new AttributeInteger(256, 19);
    // -- CKA_KEY_TYPE = CKK_DES3
    public static final AttributeInteger theAttrKey3Des =
        new AttributeInteger(256, 21);
    // -- CKA_KEY_TYPE = CKK_RC2
    public static final AttributeInteger theAttrKeyRc2 =
        new AttributeInteger(256, 17);
    // -- CKA_KEY_TYPE = CKK_RC4
    public static final AttributeInteger theAttrKeyRc4 =
        new AttributeInteger(256, 18);
    // -- CKA_ENCRYPT
    public static final AttributeInteger theAttrEncrypt =
        new AttributeBoolean(260, true);
    // -- CKA_DECRYPT
    public static final AttributeInteger theAttrDecrypt =
        new AttributeBoolean(261, true);

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor - requires an object handle for an already created secret key.
     * 
     * @param  key
     *         the object handle for the secret key
     */
    public SecretKeyImpl(ObjectHandle key)
    {
        // The handle is taken as given. Its key type is not checked.
        myHandle = key;
        return;
    }

    /**
     * Constructor - creates a secret key if the specified key can be transformed.
     * 
     * @param  key
     *         the key to be created as secret key
     * @param  keyType
     *         the type of the key - one of:
     *         {theAttrKeyDes, theAttrKey3Des, theAttrKeyRc2, theAttrKeyRc4}
     * @param  session
     *         the session associated with this key
     * @throws InvalidKeyException
     *         if key cannot be transformed
     */
    public SecretKeyImpl(Key key, Attribute keyType, Session session)
    throws InvalidKeyException
    {
        // A null key is refused before any token object is made. keyType is passed through
        // unchecked.
        if (null == key)
            throw new InvalidKeyException();
        createSecretKey(key, keyType, session);
        return;
    }

    /**
     * Create this secret key depending on the key type.
     * 
     * @param  key
     *         the key to be created
     * @param  keyType
     *         the type of the key - one of:
     *         {theAttrKeyDes, theAttrKey3Des, theAttrKeyRc2, theAttrKeyRc4}
     * @param  session
     *         the session associated with this key
     * @throws InvalidKeyException
     *         if key cannot be transformed
     */
    private void createSecretKey(Key key, Attribute keyType, Session session)
    throws InvalidKeyException
    {
        try
        {
            // The raw bytes from getEncoded() become CKA_VALUE, so the key must encode as plain
            // key material. Length and parity are left to the token to check.
            byte[] keyValue = key.getEncoded();
            // -- 17 = CKA_VALUE
            Attribute tmpl[] = {theAttrSecretKey, 
                                keyType,
                                theAttrEncrypt,
                                theAttrDecrypt,
                                new Attribute(17, keyValue)};
            // The object is created in the given session and carries both CKA_ENCRYPT and
            // CKA_DECRYPT, so one key serves both directions.
            myHandle = new ObjectHandle(session);
            myHandle.create(tmpl);
        }
        catch (Exception e) //---------- if create fails
        {
            // A failed create leaves no handle, and getHandle() returns null.
            myHandle = null;
            throw new InvalidKeyException(e.getMessage());
        }
        return;
    }

    /**
     * Get the object handle for this secret key.
     * 
     * @return the object handle for this secret key
     */
    public ObjectHandle getHandle() { return myHandle; }

}/*end SecretKeyImpl.java*/
