package com.ixnemex.security.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * RC4 cryptographic algorithm implementation.
 */
public class Rc4
extends CipherImpl
{
    // -- CKM_RC4
    protected static final int[][] theRc4Mechs =
    { { 273 } };

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor - initialize key and mechanism types and block size.
     */    
    public Rc4()
    {
        // RC4 is a stream cipher, so the block size is 1. Only one mechanism exists for it.
        myKeyType = SecretKeyImpl.theAttrKeyRc4;
        myAlgMechs = theRc4Mechs;
        myBlockSize = 1;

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
        // Only the first entry of theModes is accepted. The match ignores case, and a null mode
        // throws NullPointerException.
        if(!mode.equalsIgnoreCase(theModes[0]))
            throw new NoSuchAlgorithmException(mode);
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
    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        // As with the mode, only the first padding entry is accepted, in any case.
        if(!padding.equalsIgnoreCase(thePaddings[0]))
            throw new NoSuchPaddingException(padding);
        return;
    }
}/*end Rc4.java*/
