/*
 * Computes message digests on a PKCS#11 token: the constructor opens a session for the mechanism
 * and starts a digest, updates stream bytes into it, and engineDigest reads the result. Each
 * finish or reset closes that session and opens a fresh one with a new digest started, so the
 * object is ready for the next message unless reopening fails. myInit is true only while a started
 * digest is available.
 */
package com.ixnemex.security.provider;

import com.hp.pkcs11.Mechanism;
import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.Pkcs11Exception;
import com.hp.pkcs11.Session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestImpl extends MessageDigest
{
	protected Session mySession;
	protected boolean myInit;
	/**
	 * Set by subclasses after super(); returned as the digest length, 0 if left unset.
	 */
	protected int myDigestLength;
	protected int myMech;

	protected byte[] engineDigest()
	{
		byte[] ret = null;
		try {
			// A null buffer asks only for the needed length; the second call writes into a buffer
			// of that size.
			int len = mySession.digestFinal(null, 0, 0);
			ret = new byte[len];
			mySession.digestFinal(ret, 0, len);
			myInit = false;
		}
		catch (Pkcs11Exception pe) {
			throw new RuntimeException("MessageDigestImpl.engineDigest(), Pkcs11Exception: " + pe.getMessage());
    }
    finally {
    	// a closed session serves no more digests, so the next one starts on a new session
    	engineReset();
    }
		return ret;
	}

	protected int engineGetDigestLength() {
		return myDigestLength;
	}

	/**
	 * Closes the current session even mid-digest; if reopening fails myInit stays false and later
	 * updates fail.
	 */
	protected void engineReset() {
		myInit = false;
		mySession.close();
		try {
			mySession = Pkcs11.getInstance().getMechSession("ID2 DIG", myMech);
			mySession.digestInit(new Mechanism(myMech));
			myInit = true;
		}
		catch (Throwable e) {
			throw new RuntimeException("MessageDigestImpl.engineReset(), " + e.getMessage());
		}
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		try {
			if (!myInit) {
				// Not caught by the Pkcs11Exception handler, so it reaches the caller as an Error.
				throw new Error("DigestImpl was not initialized ");
			}
			mySession.digestUpdate(input, offset, len);
		}
		catch (Pkcs11Exception pe) {
			throw new RuntimeException("MessageDigestImpl.engineUpdate(), Pkcs11Exception: " + pe.getMessage());
		}
	}

	protected void engineUpdate(byte input) {
		byte[] data = new byte[1];
		data[0] = input;
		// A single byte goes through the array path.
		this.engineUpdate(data, 0, 1);
	}

	public MessageDigestImpl(String algorithm, int mech)
	{
		super(algorithm);
		try {
			myMech = mech;
   		mySession = Pkcs11.getInstance().getMechSession("ID2 DIG", myMech);
   		mySession.digestInit(new Mechanism(myMech));
   		myInit = true;
		}
		catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("MessageDigestImpl - Algorithm not found, " +
									   algorithm + ", " + nsae.getMessage());
		}
		catch (Throwable e) {
			throw new RuntimeException("MessageDigestImpl - " + e.getMessage());
		}
	}
}
