package com.ixnemex.security.provider;

import com.hp.atrust.explorer.CommonData;
import com.hp.pkcs11.Attribute;
import com.hp.pkcs11.Key;
import com.hp.pkcs11.Mechanism;
import com.hp.pkcs11.ObjectHandle;
import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.Pkcs11Exception;
import com.hp.pkcs11.RSAPrivateKey;
import com.hp.pkcs11.RSAPublicKey;
import com.hp.pkcs11.Session;
import com.ixnemex.security.x509.RsaPublicKeyX509;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * RSA cryptographic algorithm implementation.
 */
public class RsaCipher
extends CipherSpi
{
    // -- mode, opmode, block types
    protected static final int theModeECB = 0;
    /**
     * PKCS #1 v1.5 block types: 1 for private-key signing, 2 for public-key encryption. Together
     * with ECB (0) these are the values myCurrentMode can hold.
     */
    protected static final int theBlockType1 = 1;
    protected static final int theBlockType2 = 2;

    // -- paddings
    protected static final int theNoPadding = 0;
    protected static final int thePkcs1Padding = 1;
    /**
     * Lookups are case-sensitive, so "ecb" or "pkcs1padding" are rejected. Modes "1" and "2" set a
     * block type directly instead of letting init() derive it from key kind and opmode.
     */
    protected static final Hashtable theModes = new Hashtable(4);
    protected static final Hashtable thePaddings = new Hashtable(4);
    static
    {
        theModes.put("1", new Integer(theBlockType1));
        theModes.put("2", new Integer(theBlockType2));
        theModes.put("ECB", new Integer(theModeECB));
        thePaddings.put("NoPadding", new Integer(theNoPadding));
        thePaddings.put("PKCS1Padding", new Integer(thePkcs1Padding));
    }

    /**
     * This is true only between a successful init() and the next engineDoFinal or engineInit.
     */
    protected boolean myInit;
    protected Key myKeyHandle;
    protected Session mySession;
    protected boolean myIsPublicKey;
    protected java.security.Key myKey;
    protected int myOpmode;
    protected Mechanism myMech;
    protected int myAlgMech;
    protected int myMode;
    protected int myPadding;
    protected int myCurrentMode;

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Finish a single-part encryption operation.
     * 
     * @param  input
     *         the input data
     * @param  inOfs
     *         the offset in the input data
     * @param  inLen
     *         the length of the input data
     * @return the encrypted bytes
     * @throws IllegalBlockSizeException
     *         if the cipher is not initialized or the operation fails
     */
    protected byte[] engineDoFinal(byte[] input, int inOfs, int inLen)
    throws IllegalBlockSizeException, BadPaddingException
    {
        trace();
        byte[] out = null;

        try
        {
            // This Error is caught below and reaches the caller as IllegalBlockSizeException.
            if (!myInit)
                throw new Error("Cipher not initialized !");

            // -- the operation ends here; finally starts the next one with the same key
            myKeyHandle = null;
            myInit = false;

            // -- do engine invocation according to opreration mode and block type
            switch (myOpmode * 4 + myCurrentMode)
            {
                // The switch key is opmode * 4 + current mode, with ENCRYPT_MODE 1 and
                // DECRYPT_MODE 2. So 4 and 8 are ECB without padding, 6 and 10 are block type 2, 5
                // is encrypt with BT1 (sign) and 9 is decrypt with BT1 (verify-recover). init()
                // throws on every other value.
                case 4 :
                case 6 :
                    out = mySession.encrypt(input, inOfs, inLen);
                    break;

                case 8 :
                case 10 :
                    out = mySession.decrypt(input, inOfs, inLen);
                    break;

                case 5 :
                    out = mySession.sign(input, inOfs, inLen);
                    break;

                case 9 :
                    out = mySession.verifyRecover(input, inOfs, inLen);
                    break;

                default :
                    break;
            }
        }
        catch (Throwable t)
        {
            CommonData.getInstance().tracer.traceError(t);
            throw new IllegalBlockSizeException(t.getMessage());
        }
        finally
        {
            // This re-arms the same key, session and opmode, so the next doFinal works without
            // engineInit. If re-arming fails, the session is closed and myInit stays false, so the
            // next doFinal is refused.
            try { init(); }
            catch (Throwable t)
            {
                CommonData.getInstance().tracer.traceError(t);
                mySession.close();
            }
        }

        return out;
    }

    /**
     * Finish a single-part encryption operation.
     * 
     * @param  input
     *         the input data
     * @param  inOfs
     *         the offset in the input data
     * @param  inLen
     *         the length of the input data
     * @param  output
     *         the output buffer for the encrypted data
     * @param  outOfs
     *         the offset in the output buffer
     * @return the number of bytes written to the output array
     * @throws IllegalBlockSizeException
     *         if the cipher is not initialized or the operation fails
     * @throws ShortBufferException
     *         if output buffer is too short
     */
    protected int engineDoFinal(byte[] input, int inOfs, int inLen,
                                byte[] output, int outOfs)
    throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
    {
        trace();
        // The result size is known only after the token operation has run. On ShortBufferException
        // the output is lost and the cipher has already been re-armed.
        byte[] results = engineDoFinal(input, inOfs, inLen);
        int outLen = results.length;
        if (outLen > output.length - outOfs)
            throw new ShortBufferException("size " + outLen);
        System.arraycopy(results, 0, output, outOfs, outLen);
        return outLen;
    }

    /**
     * Return the cipher block size.
     * 
     * @return the cipher block size (1 byte)
     */
    protected int engineGetBlockSize()
    {
        trace();
        return 1;
    }

    /**
     * Return the cipher init vector  (always null).
     * 
     * @return the cipher init vector
     */
    protected byte[] engineGetIV()
    {
        trace();
        return null;
    }

    /**
     * Return the output length given an input length.
     * 
     * @param  inLen
     *         the input length
     * @return the output length given an input length
     *         (key size for encryption; input length for decryption)
     */
    protected int engineGetOutputSize(int inLen)
    {
        trace();
        // In decrypt mode the input length is returned as is. Otherwise the output is one modulus
        // long: CKA_MODULUS_BITS 2048 gives 256 bytes. Before init, or if the attribute read
        // fails, 0 is returned.
        if (Cipher.DECRYPT_MODE == myOpmode)
            return inLen;
        if (null == myKeyHandle)
            return 0;

        // -- get key size attribute value (CKA_MODULUS_BITS)
        int ksize = 0;
        try
        {
            int[] types = {289};
            Attribute[] attr = ((ObjectHandle) myKeyHandle).getAttributeValue(types);
            ksize = Attribute.toInt(attr[0].getValue());
        }
        catch (Throwable t)
        {
            CommonData.getInstance().tracer.traceError(t);
        }
        return ksize / 8;
    }

    /**
     * Return the parameters of this algorithm.
     * 
     * @return the parameters of this algorithm (null)
     */
    protected AlgorithmParameters engineGetParameters()
    {
        trace();
        return null;
    }

    /**
     * Initialize the engine.
     * 
     * @param  opmode
     *         the opration mode
     * @param  key
     *         the key
     * @param  params
     *         the algorithm parameters (not implemented)
     * @param  rand
     *         the random number generator
     * @throws InvalidKeyException
     *         if key cannot be undestood by this engine
     * @throws InvalidAlgorithmParameterException
     *         if invalid algorithm parameters are given
     */
    protected void engineInit(int opmode, java.security.Key key,
                              AlgorithmParameters params, SecureRandom rand)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        trace();
        // AlgorithmParameters are never accepted. Callers use the AlgorithmParameterSpec form with
        // a null spec.
        throw new InvalidAlgorithmParameterException("Not implemented!");
    }

    /**
     * Initialize the engine.
     * 
     * @param  opmode
     *         the opration mode
     * @param  key
     *         the key
     * @param  rand
     *         the random number generator
     * @throws InvalidKeyException
     *         if key cannot be undestood by this engine
     */
    protected void engineInit(int opmode, java.security.Key key, SecureRandom rand)
    throws InvalidKeyException
    {
        trace();
        // The cast selects the AlgorithmParameterSpec overload. A bare null would be ambiguous
        // between the two four-argument forms.
        try { engineInit(opmode, key, (AlgorithmParameterSpec) null, rand); }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
        return;
    }

    /**
     * Initialize the engine.
     * 
     * @param  opmode
     *         the opration mode
     * @param  key
     *         the key
     * @param  spec
     *         the algorithm parameters (not implemented)
     * @param  rand
     *         the random number generator
     * @throws InvalidKeyException
     *         if key cannot be undestood by this engine
     * @throws InvalidAlgorithmParameterException
     *         if invalid algorithm parameters are given
     */
    protected void engineInit(int opmode, java.security.Key key,
                              AlgorithmParameterSpec spec, SecureRandom rand)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        trace();
        if (null != spec)
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec" +
                                                         " not required");
        // An operation still armed holds its own session, so it is closed before a new one is
        // taken.
        if (myInit)
        {
            myInit = false;
            mySession.close();
        }
        mySession = null;
        try
        {
            if (key instanceof PublicKey)
            {
                //-- we have a public key
                myIsPublicKey = true;
                // A public key is rebuilt as a token object in init(), so any session offering
                // myAlgMech serves.
                mySession = Pkcs11.getInstance().getMechSession("ID2 RSA", myAlgMech);
            }
            else
                if (key instanceof com.hp.pkcs11.RSAPrivateKey)
                {
                    //-- we have a private key handle, find session (slot)
                    myIsPublicKey = false;
                    // A private key handle belongs to the token that holds it, so the session is
                    // opened on that key's slot.
                    mySession = Pkcs11.getInstance().getSlotSession("ID2 RSA",
                                                                    ((RSAPrivateKey) key).getSession().getSlotID());
                }
                else
                    throw new InvalidKeyException("Not com.hp.pkcs11.RSAPrivateKey");

            myKey = key;
            if (null == myMech)
                myMech = new Mechanism(myAlgMech);
            myOpmode = opmode;
            init();
        }
        catch (Throwable t)
        {
            // Any failure ends as InvalidKeyException with the new session closed. This includes a
            // public key that is not an RSA key failing its cast in init().
            CommonData.getInstance().tracer.traceError(t);
            if (null != mySession)
                mySession.close();
            throw new InvalidKeyException(t.getMessage());
        }
        return;
    }

    /**
     * Set the mode - validity is checked here.
     * 
     * @param  mode
     *         the mode
     * @throws NoSuchAlgorithmException
     *         if mode is invalid 
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        trace();
        Integer m = (Integer) theModes.get(mode);
        if (null == m)
            throw new NoSuchAlgorithmException(mode);
        myMode = m.intValue();
        return;
    }

    /**
     * Set the padding - validity is checked here.
     * 
     * @param  padding
     *         - the padding
     * @throws NoSuchPaddingException
     *         if padding not supported 
     */
    protected void engineSetPadding(String padding)
    throws NoSuchPaddingException
    {
        trace();
        Integer pad = (Integer) thePaddings.get(padding);
        if (null == pad)
            throw new NoSuchPaddingException(padding);
        myPadding = pad.intValue();
        // The ECB check reads myMode, so engineSetMode must run before engineSetPadding. The JCE
        // calls them in that order for a transformation string, and myMode defaults to ECB (0).
        if (myPadding == theNoPadding)
        {
            // -- raw RSA (CKM_RSA_X_509) is only allowed in ECB mode
            if (myMode != theModeECB)
                throw new NoSuchPaddingException("Invalid mode/padding");
            // 3 = CKM_RSA_X_509, raw RSA.
            myAlgMech = 3;
        }
        return;
    }

    /**
     * Continue en/decryption on chunk of bytes.
     * 
     * @param  input
     *         the input data
     * @param  inOfs
     *         the offset in the input data
     * @param  inLen
     *         the length of the input data
     * @return the transformed bytes or null
     */
    protected byte[] engineUpdate(byte[] input, int inOfs, int inLen)
    {
        // -- no multiple part operation, return null
        trace();
        // Input given here is not buffered. Only the data passed to engineDoFinal is processed.
        return null;
    }

    /**
     * Continue en/decryption on chunk of bytes.
     * 
     * @param  in
     *         the input data
     * @param  inOfs
     *         the offset in the input data
     * @param  inLen
     *         the length of the input data
     * @param  out
     *         the output buffer
     * @param  outOfs
     *         the offset in the output buffer
     * @throws ShortBufferException
     *         always, since there is no multiple-part en/decryption
     */
    protected int engineUpdate(byte[] in, int inOfs, int inLen,
                               byte[] out, int outOfs) throws ShortBufferException
    {
        trace();
        // -- no multiple part operation, always throw
        throw new ShortBufferException("No multiple-part en/decryption for RSA");
    }

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize this session.
     * 
     * @throws InvalidKeyException
     *         if invalid handle or not a private key handle when needed
     * @throws Pkcs11Exception
     *         if problems in the operation
     */
    private final void init() throws InvalidKeyException, Pkcs11Exception
    {
        trace();
        // -- current mode / if not ECB, it's the same as initial mode / padding
        myCurrentMode = myMode;
        if (myIsPublicKey)
        {
            // -- the key is expected to be an RSA public key
            myKeyHandle = new RSAPublicKey(
                    mySession, (java.security.interfaces.RSAPublicKey) myKey);
            // -- if ECB with Pkcs1 padding, encryption uses BT2, verification BT1
            if ((myCurrentMode == theModeECB) &&
                (thePkcs1Padding == myPadding))
                myCurrentMode = (Cipher.ENCRYPT_MODE != myOpmode) ?
                theBlockType1 :
                theBlockType2;
        }
        else
        {
            // -- the type definitely is RSAPrivateKey
            myKeyHandle = (RSAPrivateKey) myKey;
            // -- if ECB with Pkcs1 padding, encryption (signing) uses BT1,
            // ---- decryption BT2
            if ((myCurrentMode == theModeECB) &&
                (thePkcs1Padding == myPadding))
                myCurrentMode = (Cipher.ENCRYPT_MODE != myOpmode) ?
                theBlockType2 :
                theBlockType1;
        }

        // -- forward to appropriate engine method according to opmode and block type
        switch (myOpmode * 4 + myCurrentMode)
        {
            // Public key: encrypt gives 6, decrypt gives 9. Private key: encrypt gives 5 (sign),
            // decrypt gives 10. NoPadding keeps ECB, giving 4 or 8. For example, a private key in
            // DECRYPT_MODE with BT2 gives 2 * 4 + 2 = 10.
            case 4 :
            case 6 :
                mySession.encryptInit(myMech, myKeyHandle);
                break;

            case 8 :
            case 10 :
                mySession.decryptInit(myMech, myKeyHandle);
                break;

            case 5 :
                mySession.signInit(myMech, myKeyHandle);
                break;

            case 9 :
                mySession.verifyRecoverInit(myMech, myKeyHandle);
                break;

            default :
                throw new InvalidKeyException("Invalid mode/block type");
        }
        // This is set only after the token operation is initialized, so a throw above leaves
        // myInit false.
        myInit = true;
        return;
    }

    /**
     * Get the key size for the key
     * 
     * @param   key
     *          the key
     * @return  the binary key length for the key
     * @throws  InvalidKeyException
     *          if input key is invalid
     */
    protected int engineGetKeySize(java.security.Key key)
    throws InvalidKeyException
    {
        int keysize = 0;
        trace();

        // Only RsaPublicKeyX509 keys are measured. Every other key, including private key handles,
        // yields 0.
        if(key instanceof RsaPublicKeyX509)
        {
            // -- RsaPublicKeyX509 supports getModulus
            RsaPublicKeyX509 rsaPubKey = (RsaPublicKeyX509) key;
            keysize = rsaPubKey.getModulus().bitLength();
            // Sizes 512, 768, ... up to 4096 are tried, and the first positive result of
            // trimKeySize replaces the bit length. If none is positive, the raw modulus bit length
            // is returned.
            for(int key_size = 512; key_size <= 4096; key_size += 256)
            {
                int id2_keysize = CspHelper.trimKeySize(key_size, keysize);
                if(id2_keysize > 0)
                {
                    keysize = id2_keysize;
                    break;
                }
            }
        }

        return keysize;
    }

    /////////////////////////////////////////////////////////////////////////////

    private static final void trace() {return;}

    /**
     * Constructor.
     */    
    public RsaCipher()
    {
        trace();
        // -- CKM_RSA_PKCS
        myAlgMech = 1;
        return;
    }
}/*end RsaCipher.java*/
