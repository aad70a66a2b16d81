package com.ixnemex.security.provider;

import com.ixnemex.crypto.pkcs11.MechRc2;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 cryptographic algorithm implementation.
 */
public class Rc2
extends CipherImpl
{
    // -- CKM_RC2_ECB; CKM_RC2_CBC, CKM_RC2_CBC_PAD, CKM_RC2_CBC_PAD
    protected static final int[][] theRc2Mechs =
    { { 257 },
      { 258,
        261, 
        261 } };

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor - initialize key and mechanism types and block size.
     */    
    public Rc2()
    {
        // The key type is used when a secret key object is created for this cipher. The mechanism
        // table supplies the token mechanism for each mode/padding.
        myKeyType = SecretKeyImpl.theAttrKeyRc2;
        myAlgMechs = theRc2Mechs;
        // RC2 works on 64-bit blocks, so 8 bytes.
        myBlockSize = 8;

        return;
    }

    /**
     * Create the mechanism to be used in this cipher.
     * 
     * @param  mech
     *         the mechanism type
     * @param  params
     *         the algorithm parameters
     *
     * @throws InvalidAlgorithmParameterException
     *         if inappropriate parameters, or cannot read parameters
     */
    protected void createMechanism(int mech, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException
    {
        // Without parameters, 0 effective bits are passed and any IV from an earlier call is kept.
        int ebits = 0;
        if(params != null)
        {
            if(!(params instanceof RC2ParameterSpec))
                throw new InvalidAlgorithmParameterException
                ("AlgorithmParameterSpec not RC2ParameterSpec");
            RC2ParameterSpec aps = (RC2ParameterSpec) params;
            ebits = aps.getEffectiveKeyBits();
            // This may be null if the spec was built without an IV.
            myIv = aps.getIV();
        }
        myMech = new MechRc2(mech, ebits, myIv);
        return;
    }
}/*end Rc2.java*/
