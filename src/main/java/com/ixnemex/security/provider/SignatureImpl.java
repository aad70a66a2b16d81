/*
 * Implements a Signature engine that hashes the data in software with myMd and passes only the
 * final digest, optionally prefixed, to a PKCS#11 token session, which signs or verifies it with
 * the mechanism held in theRsaMechanism. An init call closes any earlier session, opens a new one,
 * initialises it for signing or verifying, and sets myInit. The engineUpdate calls feed myMd.
 * engineSign or engineVerify then takes the digest and calls the session, and its finally block
 * initialises the session again so that later operations with the same key need no new init.
 */
package com.ixnemex.security.provider;

import com.hp.atrust.explorer.CommonData;
import com.hp.atrust.tools.Tracer;
import com.hp.pkcs11.Key;
import com.hp.pkcs11.Mechanism;
import com.hp.pkcs11.ObjectHandle;
import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.Pkcs11Exception;
import com.hp.pkcs11.RSAPublicKey;
import com.hp.pkcs11.Session;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class SignatureImpl extends java.security.Signature
{
    /**
     * True only while mySession is open and initialised; sign and verify refuse to run without it.
     */
    protected boolean                   myInit;
    /**
     * This class never assigns it, so it must be set before any update, sign or verify.
     */
    protected MessageDigest             myMd;
    /**
     * When non-null, this is prepended to the digest before signing or verifying.
     */
    protected byte[]                    myDigestInfoPrefix;
    /**
     * An alternative prefix that engineVerify tries only after the check with myDigestInfoPrefix
     * has failed.
     */
    protected byte[]                    myDigestInfoNoParam;

    protected Session                   mySession;
    protected PrivateKey                myPrivateKey;
    protected RSAPublicKey              myPublicKey;

    protected static final Mechanism    theRsaMechanism = new Mechanism( 1 );


    // append the digestInfoPrefix to the msgDigest
    private final byte[] encodeDigestInfo(byte[] digestInfoPrefix,
                                          byte[] msgDigest) {
        // With a 15-byte prefix and a 20-byte digest the result is 35 bytes, with the digest
        // starting at offset 15; neither input array is changed.
        byte[] digestInfo = new byte[digestInfoPrefix.length + msgDigest.length];
        System.arraycopy(digestInfoPrefix, 0, digestInfo, 0, digestInfoPrefix.length);
        System.arraycopy(msgDigest, 0, digestInfo, digestInfoPrefix.length, msgDigest.length);
        return digestInfo;
    }

    protected void engineInitSign( PrivateKey thePrivateKey )
    throws InvalidKeyException
    {
        // Only token-held keys are accepted, because the new session is opened on the slot of the
        // key's own session.
        if ( !(thePrivateKey instanceof Key) ) {
            throw new InvalidKeyException( "Not com.hp.pkcs11.Key" );
        }
        // The previous session is closed before it is replaced, and mySession is then cleared so
        // the finally block cannot close it a second time.
        if ( myInit ) {
            myInit = false;
            mySession.close();
        }
        mySession = null;
        try {
            myPrivateKey = thePrivateKey;
            mySession =  Pkcs11.getInstance().getSlotSession( "ID2 SIG", ((Key)myPrivateKey).getSession().getSlotID() );
            mySession.signInit( theRsaMechanism, (Key)myPrivateKey );
            // myInit is set only after signInit succeeds, which tells the finally block whether to
            // keep or close the new session.
            myInit = true;
        }
        catch (Pkcs11Exception e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new InvalidKeyException( "PKCS11: " + e.getMessage() );
        }
        catch (Throwable e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new InvalidKeyException( e.getMessage() );
        }
        finally {
            // A session whose init failed is not kept.
            if ( !myInit && mySession != null )
                mySession.close();
        }
    }

    protected void engineInitVerify( PublicKey thePublicKey )
    throws InvalidKeyException
    {
        if ( myInit ) {
            myInit = false;
            mySession.close();
        }
        mySession = null;
        try {
            // A token-held public key is used on its own slot. Any other key is wrapped in a new
            // RSAPublicKey built on a session chosen by mechanism. A key that is not a
            // java.security.interfaces.RSAPublicKey fails the cast, and the Throwable handler
            // reports that as an InvalidKeyException.
            if ( thePublicKey instanceof RSAPublicKey ) {
                myPublicKey = (RSAPublicKey)thePublicKey;
                mySession =  Pkcs11.getInstance().getSlotSession( "ID2 SIG", ((ObjectHandle)myPublicKey).getSession().getSlotID() );
            }
            else {
                mySession =  Pkcs11.getInstance().getMechSession( "ID2 SIG", 1 );
                myPublicKey = new RSAPublicKey( mySession, (java.security.interfaces.RSAPublicKey) thePublicKey );
            }
            mySession.verifyInit( theRsaMechanism, myPublicKey );
            myInit = true;
        }
        catch (Pkcs11Exception e) {
            Tracer.getInstance().traceError(e);
            throw new InvalidKeyException( "PKCS11: " + e.getMessage() );
        }
        catch (Throwable e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new InvalidKeyException( e.getMessage() );
        }
        finally {
            // A session whose init failed is not kept.
            if ( !myInit && mySession != null )
                mySession.close();
        }
    }


    protected byte[] engineSign()
    throws SignatureException
    {
        byte[] digest = null;
        try {
            // The digest is taken before the init check, so myMd is reset even when the call then
            // fails.
            digest = myMd.digest();
            if (myDigestInfoPrefix != null)
                digest = encodeDigestInfo(myDigestInfoPrefix, digest);

            // This Error is caught by the Throwable handler below and surfaces as a
            // SignatureException.
            if ( !myInit)
                throw new Error( "SignatureImpl was not initialized " );
            return mySession.sign( digest, 0, digest.length );
        }
        catch (Pkcs11Exception e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new SignatureException( "PKCS11: " + e.getMessage() );
        }
        catch (Throwable e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new SignatureException( e.getMessage() );
        }
        finally {
            // The session is initialised again for the next signature with the same key. One that
            // cannot be is closed, and the next sign or verify needs a new init.
            if ( myInit ) {
                try {
                    mySession.signInit( theRsaMechanism, (Key)myPrivateKey );
                }
                catch (Pkcs11Exception e) {
                    CommonData.getInstance().tracer.traceError(e);
                    myInit = false;
                    mySession.close();
                }
            }
        }
    }


    protected boolean engineVerify(byte[] theSignature)
    throws SignatureException
    {
        CommonData.getInstance().tracer.trace(Tracer.INFO, "SignatureImpl.engineVerify");
        boolean verified = false;
        try {
            // The raw digest is kept apart so that the retry can build a second encoding from it.
            byte[] digest = myMd.digest();
            byte[] verifyDigest = digest;
            if (myDigestInfoPrefix != null)
                verifyDigest = encodeDigestInfo(myDigestInfoPrefix, digest);

            if ( !myInit)
                throw new Error( "SignatureImpl was not initialized " );
            try {
                mySession.verify( verifyDigest, theSignature );
                verified = true;
            } catch (Pkcs11Exception e) {
                CommonData.getInstance().tracer.traceError(e);
            }
            if (!verified && (myDigestInfoNoParam != null)) {
                // retry against a DigestInfo whose AlgorithmIdentifier has no parameters part
                verifyDigest = encodeDigestInfo(myDigestInfoNoParam, digest);
                // Under PKCS#11 a verify call ends the active operation whatever its result, so
                // the session must be initialised again before the retry.
                mySession.verifyInit( theRsaMechanism, myPublicKey );
                // A failure here is not caught locally, so the outer handler turns it into a
                // SignatureException rather than a false result.
                mySession.verify( verifyDigest, theSignature );
                verified = true;
            }
        }
        catch (Pkcs11Exception e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new SignatureException( "PKCS11: " + e.getMessage() );
        }
        catch (Throwable e) {
            CommonData.getInstance().tracer.traceError(e);
            throw new SignatureException( e.getMessage() );
        }
        finally {
            // As after a signature, the session is initialised again for the next verification.
            if ( myInit ) {
                try {
                    mySession.verifyInit( theRsaMechanism, myPublicKey );
                }
                catch (Pkcs11Exception e) {
                    CommonData.getInstance().tracer.traceError(e);
                    myInit = false;
                    mySession.close();
                }
            }
        }
        // false comes back only when the first check fails and myDigestInfoNoParam is null; every
        // other failure throws.
        return verified;
    }


    /**
     * Both string-keyed parameter methods always throw, so no parameter can be read or set.
     */
    protected Object engineGetParameter(String param)
    throws InvalidParameterException
    {
        throw new InvalidParameterException( "engineGetParameter deprecated in jdk1.2" );
    }


    protected void engineSetParameter(String param, Object value)
    throws InvalidParameterException
    {
        throw new InvalidParameterException( "engineSetParameter deprecated in jdk1.2" );
    }


    protected void engineUpdate(byte[] data, int offset, int length)
    throws SignatureException
    {
        // Data only accumulates in the local digest; nothing reaches the token until sign or
        // verify.
        myMd.update( data, offset, length );
    }


    protected void engineUpdate(byte value)
    throws SignatureException
    {
        myMd.update( value );
    }


    public SignatureImpl(String s) {
        // Only the algorithm name is passed on; no digest or prefix is set here.
        super(s);
    }
}
