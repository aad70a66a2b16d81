/*
 * Runs DES-family block ciphers for the JCE on a PKCS#11 token. Subclasses supply the key type, a
 * table of mechanism codes indexed by mode and padding, and the block size. engineSetMode and then
 * engineSetPadding pick a row and a column of that table. engineInit opens a token session for the
 * chosen mechanism, loads the key into it and starts encryption or decryption. Update and doFinal
 * stream data through that session, and doFinal re-arms it with the same key and mechanism for the
 * next message, while myCount tracks bytes the token has taken but not yet returned.
 */
package com.ixnemex.security.provider;

import com.hp.atrust.explorer.CommonData;
import com.hp.pkcs11.Mechanism;
import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.Pkcs11Exception;
import com.hp.pkcs11.SecretKey;
import com.hp.pkcs11.Session;
import com.ixnemex.crypto.pkcs11.AttributeInteger;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class CipherImpl
  extends CipherSpi
{
  /**
   * Cipher.ENCRYPT_MODE selects the encrypt calls; any other value is treated as decryption.
   */
  protected int                 myOpmode;
  /**
   * Index into theModes and row of myAlgMechs; stays 0 (ECB) until engineSetMode changes it.
   */
  protected int                 myMode;
  protected Session             mySession;
  /**
   * True only while the session has an encrypt or decrypt operation started; engineUpdate refuses
   * to run without it.
   */
  protected boolean             myInit;
  
  /**
   * Set by subclass constructors; its integer value is passed to SecretKey when the key is loaded
   * into the session.
   */
  protected AttributeInteger    myKeyType;
  protected SecretKey           myKey;
  protected Mechanism           myMech;

  protected byte[]              myIv;
  protected int myBlockSize;
  /**
   * Input bytes the token accepted but has not yet returned as output, e.g. 13 bytes in and 8 out
   * leaves 5; engineGetOutputSize adds them to the input, and doFinal sets this back to 0.
   */
  protected int                 myCount;
  protected byte[]              myBlock;
  /**
   * Index into thePaddings and column of the current myAlgMechs row; any non-zero value counts as
   * padded when sizing output.
   */
  protected int                 myPadding;

  /**
   * Mechanism codes indexed [mode][padding], supplied by the subclass; the length of each row
   * limits which paddings that mode accepts.
   */
  protected int[][]             myAlgMechs;

  protected static final int    theModeEcb        = 0;
  protected static final int    theModeCbc        = 1;

  protected static final int    theNoPadding      = 0;
  protected static final int    thePkcs5Padding   = 1;
  
  protected static final String[] theModes        = {
    "ECB", "CBC"
                                                  };

  /**
   * PKCS5Padding and PKCS#5 are separate indices 1 and 2, so each padded row needs a column for
   * both.
   */
  protected static final String[] thePaddings     = {
    "NoPadding", "PKCS5Padding", "PKCS#5"
                                                  };

  /**
   * Takes the IV from an IvParameterSpec; with a null spec the current myIv, which engineInit has
   * just cleared, goes into the mechanism as it is.
   */
  protected void createMechanism(int mechType, AlgorithmParameterSpec spec)
    throws InvalidAlgorithmParameterException
  {
    trace();
    if (spec != null) {
      if (spec instanceof IvParameterSpec) {
        myIv = ((IvParameterSpec) spec).getIV();
      } else {
        throw new InvalidAlgorithmParameterException(
          "AlgorithmParameterSpec not IvParameterSpec");
      }
    }
    myMech = new Mechanism(mechType, myIv);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
  {
    trace();
    // Sized by engineGetOutputSize, then trimmed to the count actually written, e.g. 24 allocated
    // but 16 written returns a 16-byte copy.
    byte[] out = new byte[engineGetOutputSize(inputLen)];
    try {
      int n = engineDoFinal(input, inputOffset, inputLen, out, 0);
      if (n == out.length) {
        return out;
      } else {
        byte[] ret = new byte[n];
        for (int i = 0; i < n; i++) {
          ret[i] = out[i];
        }
        return ret;
      }
    }
    catch (ShortBufferException e) {
      CommonData.getInstance().tracer.traceError(e);
      // This overload allocates its own buffer and cannot throw ShortBufferException, so the
      // failure is reported as IllegalBlockSizeException.
      throw new IllegalBlockSizeException(e.getMessage());
    }
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
    byte[] output, int outputOffset) throws IllegalBlockSizeException,
    ShortBufferException, BadPaddingException
  {
    trace();
    int ct = 0;
    // A null input skips the update step and only finishes what the token still holds.
    if (input != null) {
      ct = engineUpdate(input, inputOffset, inputLen, output, outputOffset);
      outputOffset += ct;
    }
    try {
      // Cleared before the final call so that, if re-arming below fails, later updates find the
      // cipher uninitialized.
      myInit = false;
      if (Cipher.ENCRYPT_MODE == myOpmode) {
        // Offers all room left after the update output; the bytes the token writes are added to
        // ct.
        ct += mySession.encryptFinal(output, outputOffset, output.length
          - outputOffset);
      } else {
        ct += mySession.decryptFinal(output, outputOffset, output.length
          - outputOffset);
      }
    }
    catch (Pkcs11Exception pe) {
      CommonData.getInstance().tracer.traceError(pe);
      // 336 is CKR_BUFFER_TOO_SMALL
      if (336 == pe.getCode()) {
        throw new ShortBufferException(pe.getMessage());
      } else {
        throw new IllegalBlockSizeException(pe.getMessage());
      }
    }
    catch (Throwable e) {
      CommonData.getInstance().tracer.traceError(e);
      throw new IllegalBlockSizeException(e.getMessage());
    }
    finally {
      // the cipher is ready for the next message, with the same key and parameters
      myCount = 0;
      try {
        if (Cipher.ENCRYPT_MODE == myOpmode) {
          mySession.encryptInit(myMech, myKey);
        } else {
          mySession.decryptInit(myMech, myKey);
        }
        myInit = true;
      }
      catch (Pkcs11Exception pe) {
        CommonData.getInstance().tracer.traceError(pe);
        // If re-arming fails the session is closed and myInit stays false, so updates fail until
        // engineInit runs again.
        mySession.close();
      }
    }
    return ct;
  }

  protected int engineGetBlockSize()
  {
    trace();
    return myBlockSize;
  }

  protected byte[] engineGetIV()
  {
    trace();
    return myIv;
  }

  protected int engineGetOutputSize(int inputLen)
  {
    trace();
    int maxSize = inputLen + myCount;
    // Only encryption with a real block size is rounded; decryption returns input plus held bytes
    // as they are.
    if ((Cipher.ENCRYPT_MODE == myOpmode) && (myBlockSize > 1)) {
      if (myPadding == theNoPadding) {
        // Rounds up to a whole block: with 8-byte blocks, 13 gives 16 and 16 stays 16.
        maxSize = ((maxSize + myBlockSize - 1) / myBlockSize) * myBlockSize;
      } else {
        // Padding always adds at least one byte, so 16 gives 24 and 13 gives 16.
        maxSize = ((maxSize + myBlockSize) / myBlockSize) * myBlockSize;
      }
    }
    return maxSize;
  }

  protected AlgorithmParameters engineGetParameters()
  {
    trace();
    return null;
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters spec,
    SecureRandom random) throws InvalidKeyException,
    InvalidAlgorithmParameterException
  {
    trace();
    throw new InvalidAlgorithmParameterException("Not implemented!");
  }

  protected void engineInit(int opmode, Key key, SecureRandom random)
    throws InvalidKeyException
  {
    trace();
    try {
      // Passes no spec, so this works for ECB; CBC rejects the missing IV and the error arrives as
      // InvalidKeyException.
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }
    catch (Throwable e) {
      CommonData.getInstance().tracer.traceError(e);
      throw new InvalidKeyException(e.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
    SecureRandom random) throws InvalidKeyException,
    InvalidAlgorithmParameterException
  {
    trace();
    myIv = null;
    // ECB takes no parameters and CBC requires them; the spec is checked before any session is
    // touched.
    if (myMode == theModeEcb) {
      if (spec != null) {
        throw new InvalidAlgorithmParameterException(
          "AlgorithmParameterSpec not required");
      }
    } else {
      if (spec == null) {
        throw new InvalidAlgorithmParameterException(
          "AlgorithmParameterSpec not specified");
      }
    }
    // Mode and padding must already be set; e.g. CBC with PKCS5Padding reads row 1, column 1.
    int mechType = myAlgMechs[myMode][myPadding];
    createMechanism(mechType, spec);
    // The session of an active earlier operation is closed before a new one is opened.
    if (myInit) {
      myInit = false;
      mySession.close();
    }
    mySession = null;
    myCount = 0;
    try {
      // Gets a session that supports this mechanism; the key object is then created inside that
      // session.
      mySession = Pkcs11.getInstance().getMechSession("ID2 CIP", mechType);
      myKey = new SecretKey(mySession, key, myKeyType.getInt());
      if (Cipher.ENCRYPT_MODE == opmode) {
        mySession.encryptInit(myMech, myKey);
      } else {
        mySession.decryptInit(myMech, myKey);
      }
      myInit = true;
      // Opmode is recorded only after the operation has started, so a failed init keeps the
      // previous value.
      myOpmode = opmode;
    }
    catch (Throwable e) {
      CommonData.getInstance().tracer.traceError(e);
      // Any failure, from session, key or init, closes the new session and is reported as
      // InvalidKeyException.
      if (mySession != null) {
        mySession.close();
      }
      throw new InvalidKeyException(e.getMessage());
    }
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    trace();
    for (int i = 0; i < myAlgMechs.length; i++) {
      // Matching ignores case, so "cbc" selects index 1.
      if (mode.equalsIgnoreCase(theModes[i])) {
        myMode = i;
        return;
      }
    }
    throw new NoSuchAlgorithmException(mode);
  }

  protected void engineSetPadding(String scheme) throws NoSuchPaddingException
  {
    trace();
    // Only columns present in the current mode's row are searched, so ECB accepts just NoPadding
    // and the mode must be set first.
    for (int i = 0; i < myAlgMechs[myMode].length; i++) {
      if (scheme.equalsIgnoreCase(thePaddings[i])) {
        myPadding = i;
        return;
      }
    }
    throw new NoSuchPaddingException(scheme);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    trace();
    // Buffer sized for this input plus held bytes; a shorter result is copied into an exact-length
    // array.
    byte[] out = new byte[engineGetOutputSize(inputLen)];
    try {
      int n = engineUpdate(input, inputOffset, inputLen, out, 0);
      if (n == out.length) {
        return out;
      } else {
        byte[] ret = new byte[n];
        for (int i = 0; i < n; i++) {
          ret[i] = out[i];
        }
        return ret;
      }
    }
    catch (ShortBufferException e) {
      // This overload declares no ShortBufferException, so ProviderException is thrown instead.
      throw new ProviderException(e.getMessage());
    }
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
    byte[] output, int outputOffset) throws ShortBufferException
  {
    trace();
    // Rejects output room smaller than the input before the token is called, even though the token
    // may hold back part of it.
    if ((output.length - outputOffset) < inputLen) {
      throw new ShortBufferException();
    }
    try {
      int n = 0;
      if (!myInit) {
        // Thrown inside the try, so the Throwable handler below turns it into a
        // ShortBufferException.
        throw new Error("Cipher was not initialized ");
      }
      if (Cipher.ENCRYPT_MODE == myOpmode) {
        n = mySession.encryptUpdate(input, inputOffset, inputLen, output,
          outputOffset, output.length - outputOffset);
      } else {
        n = mySession.decryptUpdate(input, inputOffset, inputLen, output,
          outputOffset, output.length - outputOffset);
      }
      // Whatever the token keeps back is added to the held count; e.g. 13 in and 8 out adds 5.
      myCount += inputLen - n;
      return n;
    }
    catch (Pkcs11Exception pe) {
      CommonData.getInstance().tracer.traceError(pe);
      // 336 is CKR_BUFFER_TOO_SMALL
      if (336 == pe.getCode()) {
        throw new ShortBufferException();
      } else {
        throw new ShortBufferException(pe.getMessage());
      }
    }
    catch (Throwable e) {
      CommonData.getInstance().tracer.traceError(e);
      throw new ShortBufferException(e.getMessage());
    }
  }

  /**
   * Returns the size (in bits) of the given key, snapped to a nearby
   * multiple of 8 between 40 and 512 when one matches.
   *
   * @return int
   *
   * @throws InvalidKeyException
   */
  public int engineGetKeySize(Key key) throws InvalidKeyException
  {
    trace();
    // Whole bytes times 8, so a candidate below can only match when equal to it: a 24-byte key
    // gives 192, matched at i=192, and sizes outside 40 to 512 come back unchanged.
    int answer = key.getEncoded().length*8;

    for (int i = 40; i<=512; i+= 8) {
      if (CspHelper.trimKeySize(i,answer)>0) {
        answer = CspHelper.trimKeySize(i,answer);
        break;
      }
    }

    return answer;
  }

  /**
   * Does nothing; the methods here call it on entry.
   */
  private static final void trace()
  {
  }

  /**
   * Constructor
   */
  public CipherImpl() {      trace();  }
}
