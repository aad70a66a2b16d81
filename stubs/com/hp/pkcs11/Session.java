/*
 * Stand-in for the PKCS#11 token's Java wrapper, which cannot be had here: a session on the
 * token, whose operations the JDK's own providers carry out.
 */
package com.hp.pkcs11;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Session
{
  /** For each secret key type, the JDK's name of the key. */
  protected static final Map<Integer, String> theKeyTypes = new HashMap<Integer, String>();
  static
  {
    // CKK_DES, CKK_DES3, CKK_RC2, CKK_RC4
    theKeyTypes.put(19, "DES");
    theKeyTypes.put(21, "DESede");
    theKeyTypes.put(17, "RC2");
    theKeyTypes.put(18, "ARCFOUR");
  }

  protected long          mySlotId;
  protected MessageDigest myDigest;
  protected Cipher        myCipher;

  Session(long slotId)
  {
    mySlotId = slotId;
  }

  /**
   * Returns the slot of the session.
   *
   * @return the slot
   */
  public long getSlotID()
  {
    return mySlotId;
  }

  /**
   * Closes the session, ending its operation.
   */
  public void close()
  {
    myDigest = null;
    myCipher = null;
  }

  /**
   * Starts a digest.
   *
   * @param mech the digest mechanism
   * @throws Pkcs11Exception when the token lacks it
   */
  public void digestInit(Mechanism mech) throws Pkcs11Exception
  {
    try {
      String[] algorithm = algorithm(mech);
      myDigest = MessageDigest.getInstance(algorithm[0], algorithm[1]);
    }
    catch (GeneralSecurityException e) {
      throw failed(e);
    }
  }

  /**
   * Digests data.
   *
   * @param in the data
   * @param ofs its offset
   * @param len its length
   * @throws Pkcs11Exception when no digest was started
   */
  public void digestUpdate(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    if (myDigest == null) {
      // 145 is CKR_OPERATION_NOT_INITIALIZED
      throw new Pkcs11Exception(145, "No digest started");
    }
    myDigest.update(in, ofs, len);
  }

  /**
   * Ends the digest; with no output, only tells its length.
   *
   * @param out the output, or null
   * @param ofs the offset in the output
   * @param len the room in the output
   * @return the length of the digest
   * @throws Pkcs11Exception when the digest does not fit
   */
  public int digestFinal(byte[] out, int ofs, int len) throws Pkcs11Exception
  {
    if (out == null) {
      return myDigest.getDigestLength();
    }
    return put(myDigest.digest(), out, ofs, len);
  }

  /**
   * Starts an encryption.
   *
   * @param mech the mechanism
   * @param key the key
   * @throws Pkcs11Exception when the key or the mechanism does not serve
   */
  public void encryptInit(Mechanism mech, Key key) throws Pkcs11Exception
  {
    // 260 is CKA_ENCRYPT
    init(mech, key, Cipher.ENCRYPT_MODE, 260);
  }

  /**
   * Starts a decryption.
   *
   * @param mech the mechanism
   * @param key the key
   * @throws Pkcs11Exception when the key or the mechanism does not serve
   */
  public void decryptInit(Mechanism mech, Key key) throws Pkcs11Exception
  {
    // 261 is CKA_DECRYPT
    init(mech, key, Cipher.DECRYPT_MODE, 261);
  }

  /**
   * Starts a signature with a private key.
   *
   * @param mech the mechanism
   * @param key the key
   * @throws Pkcs11Exception when the key or the mechanism does not serve
   */
  public void signInit(Mechanism mech, Key key) throws Pkcs11Exception
  {
    // 264 is CKA_SIGN
    init(mech, key, Cipher.ENCRYPT_MODE, 264);
  }

  /**
   * Starts a verification with a public key.
   *
   * @param mech the mechanism
   * @param key the key
   * @throws Pkcs11Exception when the key or the mechanism does not serve
   */
  public void verifyInit(Mechanism mech, Key key) throws Pkcs11Exception
  {
    // 266 is CKA_VERIFY
    init(mech, key, Cipher.DECRYPT_MODE, 266);
  }

  /**
   * Starts a verification that recovers the signed data.
   *
   * @param mech the mechanism
   * @param key the key
   * @throws Pkcs11Exception when the key or the mechanism does not serve
   */
  public void verifyRecoverInit(Mechanism mech, Key key) throws Pkcs11Exception
  {
    // 267 is CKA_VERIFY_RECOVER
    init(mech, key, Cipher.DECRYPT_MODE, 267);
  }

  /**
   * Encrypts a part.
   *
   * @return the length written to the output
   * @throws Pkcs11Exception when the output does not fit
   */
  public int encryptUpdate(byte[] in, int inOfs, int inLen, byte[] out, int outOfs, int outLen)
    throws Pkcs11Exception
  {
    return put(myCipher.update(in, inOfs, inLen), out, outOfs, outLen);
  }

  /**
   * Decrypts a part.
   *
   * @return the length written to the output
   * @throws Pkcs11Exception when the output does not fit
   */
  public int decryptUpdate(byte[] in, int inOfs, int inLen, byte[] out, int outOfs, int outLen)
    throws Pkcs11Exception
  {
    return put(myCipher.update(in, inOfs, inLen), out, outOfs, outLen);
  }

  /**
   * Ends an encryption.
   *
   * @return the length written to the output
   * @throws Pkcs11Exception when the output does not fit or the data does not serve
   */
  public int encryptFinal(byte[] out, int ofs, int len) throws Pkcs11Exception
  {
    return put(finish(new byte[0], 0, 0), out, ofs, len);
  }

  /**
   * Ends a decryption.
   *
   * @return the length written to the output
   * @throws Pkcs11Exception when the output does not fit or the data does not serve
   */
  public int decryptFinal(byte[] out, int ofs, int len) throws Pkcs11Exception
  {
    return put(finish(new byte[0], 0, 0), out, ofs, len);
  }

  /**
   * Encrypts in one part.
   *
   * @return the encrypted data
   * @throws Pkcs11Exception when the data does not serve
   */
  public byte[] encrypt(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    return finish(in, ofs, len);
  }

  /**
   * Decrypts in one part.
   *
   * @return the decrypted data
   * @throws Pkcs11Exception when the data does not serve
   */
  public byte[] decrypt(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    return finish(in, ofs, len);
  }

  /**
   * Signs in one part.
   *
   * @return the signature
   * @throws Pkcs11Exception when the data does not serve
   */
  public byte[] sign(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    return finish(in, ofs, len);
  }

  /**
   * Recovers the data that a signature signs.
   *
   * @return the data
   * @throws Pkcs11Exception when the signature does not serve
   */
  public byte[] verifyRecover(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    return finish(in, ofs, len);
  }

  /**
   * Verifies a signature.
   *
   * @param data the signed data
   * @param signature the signature
   * @throws Pkcs11Exception when the signature is not that of the data
   */
  public void verify(byte[] data, byte[] signature) throws Pkcs11Exception
  {
    byte[] recovered = null;
    try {
      recovered = myCipher.doFinal(signature);
    }
    catch (GeneralSecurityException e) {
      // a signature that cannot be recovered is as invalid as one that does not match
    }
    if (!Arrays.equals(data, recovered)) {
      // 192 is CKR_SIGNATURE_INVALID
      throw new Pkcs11Exception(192, "Signature invalid");
    }
  }

  private byte[] finish(byte[] in, int ofs, int len) throws Pkcs11Exception
  {
    try {
      return myCipher.doFinal(in, ofs, len);
    }
    catch (GeneralSecurityException e) {
      throw failed(e);
    }
  }

  private void init(Mechanism mech, Key key, int mode, int usage) throws Pkcs11Exception
  {
    byte[] permitted = key.value(usage);
    if (permitted == null || Attribute.toInt(permitted) == 0) {
      // 104 is CKR_KEY_FUNCTION_NOT_PERMITTED
      throw new Pkcs11Exception(104, "Key not for " + usage);
    }
    try {
      String[] algorithm = algorithm(mech);
      myCipher = Cipher.getInstance(algorithm[0], algorithm[1]);
      myCipher.init(mode, jdkKey(key), parameters(mech));
    }
    catch (GeneralSecurityException e) {
      throw failed(e);
    }
  }

  private static String[] algorithm(Mechanism mech) throws Pkcs11Exception
  {
    String[] algorithm = Pkcs11.theMechanisms.get(mech.getType());
    if (algorithm == null) {
      // 112 is CKR_MECHANISM_INVALID
      throw new Pkcs11Exception(112, "No mechanism " + mech.getType());
    }
    return algorithm;
  }

  private static AlgorithmParameterSpec parameters(Mechanism mech)
  {
    byte[] parameter = mech.getParameter();
    if (parameter == null) {
      return null;
    }
    // 257, 258 and 261 are CKM_RC2_ECB, CKM_RC2_CBC and CKM_RC2_CBC_PAD, whose parameter holds
    // the effective bits, then for CBC the IV
    int type = mech.getType();
    if (type == 257 || type == 258 || type == 261) {
      int bits = ByteBuffer.wrap(parameter).getInt();
      return parameter.length > 4 ? new RC2ParameterSpec(bits, parameter, 4)
        : new RC2ParameterSpec(bits);
    }
    return new IvParameterSpec(parameter);
  }

  private static java.security.Key jdkKey(Key key) throws GeneralSecurityException
  {
    // 0 is CKA_CLASS: 4 is CKO_SECRET_KEY, 2 is CKO_PUBLIC_KEY; 256 is CKA_KEY_TYPE; 17 is
    // CKA_VALUE
    int keyClass = Attribute.toInt(key.value(0));
    if (keyClass == 4) {
      return new SecretKeySpec(key.value(17), theKeyTypes.get(Attribute.toInt(key.value(256))));
    }
    // 288 is CKA_MODULUS, 290 is CKA_PUBLIC_EXPONENT, 291 is CKA_PRIVATE_EXPONENT
    KeyFactory factory = KeyFactory.getInstance("RSA", "SunRsaSign");
    BigInteger modulus = new BigInteger(1, key.value(288));
    if (keyClass == 2) {
      return factory.generatePublic(new RSAPublicKeySpec(modulus,
        new BigInteger(1, key.value(290))));
    }
    return factory.generatePrivate(new RSAPrivateKeySpec(modulus,
      new BigInteger(1, key.value(291))));
  }

  private static int put(byte[] result, byte[] out, int ofs, int len) throws Pkcs11Exception
  {
    if (result == null) {
      return 0;
    }
    if (result.length > len) {
      // 336 is CKR_BUFFER_TOO_SMALL
      throw new Pkcs11Exception(336, "Output of " + result.length + " bytes in " + len);
    }
    System.arraycopy(result, 0, out, ofs, result.length);
    return result.length;
  }

  private static Pkcs11Exception failed(GeneralSecurityException e)
  {
    // 6 is CKR_FUNCTION_FAILED
    return new Pkcs11Exception(6, e.toString());
  }
}
