/*
 * Computes HMAC in software over a digest taken from the iD2 provider. engineInit builds inner and
 * outer padded copies of the key, the first update of a message feeds the inner pad before any
 * data, and engineDoFinal hashes that inner result again behind the outer pad. myInit records
 * whether the inner pad has gone into the current message, not whether a key is set, so engineInit
 * must run before any update.
 */
package com.ixnemex.security.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public class Hmac
  extends MacSpi
{
  protected MessageDigest       myMd;

  protected boolean             myInit;

  protected byte[]              myKeyInnerPad;
  protected byte[]              myKeyOuterPad;

  /**
   * Padded key length in bytes; longer keys are first replaced by their digest.
   */
  protected static final int    B               = 64;

  protected static final byte   IPAD            = 0x36;
  protected static final byte   OPAD            = 0x5C;

  protected byte[] engineDoFinal()
  {
    // With no update since the last finish, the inner pad still has to go in, giving the MAC of an
    // empty message.
    if (!myInit) {
      myMd.update(myKeyInnerPad);
    }
    // digest() also resets myMd, leaving it ready for the outer hash.
    byte[] inner = myMd.digest();
    myMd.update(myKeyOuterPad);
    myMd.update(inner);
    byte[] outer = myMd.digest();
    // The next message starts again with the inner pad.
    myInit = false;
    return outer;
  }

  protected int engineGetMacLength()
  {
    return myMd.getDigestLength();
  }

  /**
   * Only handles encoded keys.
	 */
	protected void engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] realKey =  key.getEncoded();

		// Keys without an encoding are refused.
		if (realKey == null)
			throw new InvalidKeyException("Encoded key null");

		if (realKey.length > B) {
			myMd.update(realKey);
			realKey = myMd.digest();
		}

		myKeyInnerPad = new byte[B];
		myKeyOuterPad = new byte[B];

		// Initialize inner pad and outer pad segments of key
		for (int i = 0; i < realKey.length; i++) {
			myKeyInnerPad[i] =  (byte) (realKey[i] ^ IPAD);
			myKeyOuterPad[i] =  (byte) (realKey[i] ^ OPAD);
		}

		// Pad segments of key that are smaller than block size
		for (int i = realKey.length; i < B; i++) {
			myKeyInnerPad[i] = IPAD;
			myKeyOuterPad[i] = OPAD;
		}

		// A new key makes the next update start with the new inner pad.
		myInit = false;
	}

  protected void engineReset()
  {
    myMd.reset();
    myInit = false;
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    if (!myInit) {
      myInit = true;
      myMd.update(myKeyInnerPad);
    }
    myMd.update(input, offset, len);
  }

  protected void engineUpdate(byte input)
  {
    if (!myInit) {
      myInit = true;
      myMd.update(myKeyInnerPad);
    }
    myMd.update(input);
  }

  protected Hmac(String digest)
  {
    try {
      // Looks the digest up by name in the provider registered as iD2, so that provider must be
      // installed first.
      myMd = MessageDigest.getInstance(digest, "iD2");
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage() + ", " + digest);
    }
  }
}
