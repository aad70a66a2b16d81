/*
 * Checks the iD2 Cipher services against the JDK. DES, triple DES, RC2 and RC4 must give SunJCE's
 * output and decrypt back. A cipher fed in parts and reused must repeat its result. RSA must
 * round-trip between the public key and theTokenKey, and wrong modes, paddings and parameters must
 * be refused. Keys, the IV and the data are all cut from theData inherited from ProviderTest,
 * which also supplies thePair, theTokenKey and theId2.
 */
package com.ixnemex.security.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixnemex.security.x509.RsaPublicKeyX509;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherTest extends ProviderTest
{
  /**
   * 24 bytes is a triple DES key; the DES, RC2 and RC4 cases take only the first 8 or 16 through
   * the SecretKeySpec offset and length.
   */
  private static final byte[] theKey = Arrays.copyOf(theData, 24);
  /**
   * Eight bytes, the block size of DES, triple DES and RC2, taken from offset 4 of theData.
   */
  private static final IvParameterSpec theIv = new IvParameterSpec(Arrays.copyOfRange(theData, 4, 12));

  @Test
  public void secretCiphersMatchSunJce() throws Exception
  {
    // ID2 transformation, SunJCE transformation, key length, parameters
    Object[][] cases = {
      {"DES/ECB/NoPadding", "DES/ECB/NoPadding", 8, null},
      {"DES/CBC/NoPadding", "DES/CBC/NoPadding", 8, theIv},
      {"DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", 8, theIv},
      {"3DES/ECB/NoPadding", "DESede/ECB/NoPadding", 24, null},
      {"DESede/CBC/NoPadding", "DESede/CBC/NoPadding", 24, theIv},
      {"3DES/CBC/PKCS5Padding", "DESede/CBC/PKCS5Padding", 24, theIv},
      {"RC2/CBC/PKCS5Padding", "RC2/CBC/PKCS5Padding", 16,
        new RC2ParameterSpec(64, theIv.getIV())},
      {"RC4", "ARCFOUR", 16, null}};
    for (Object[] c : cases) {
      String jdkName = (String) c[1];
      // The key algorithm is the first part of the SunJCE name: DES, DESede, RC2 or ARCFOUR.
      SecretKeySpec key = new SecretKeySpec(theKey, 0, (Integer) c[2], jdkName.split("/")[0]);
      AlgorithmParameterSpec spec = (AlgorithmParameterSpec) c[3];
      // NoPadding needs whole 8-byte blocks, so those cases use 24 bytes. The padded and RC4 cases
      // use 21, which PKCS5 pads to 24.
      byte[] data = Arrays.copyOf(theData, jdkName.endsWith("NoPadding") ? 24 : 21);
      Cipher expected = Cipher.getInstance(jdkName, "SunJCE");
      expected.init(Cipher.ENCRYPT_MODE, key, spec);
      Cipher cipher = Cipher.getInstance((String) c[0], theId2);
      cipher.init(Cipher.ENCRYPT_MODE, key, spec);
      byte[] encrypted = cipher.doFinal(data);
      assertArrayEquals((String) c[0], expected.doFinal(data), encrypted);
      // A fresh instance decrypts, so the round trip does not lean on state left by the encrypting
      // one.
      cipher = Cipher.getInstance((String) c[0], theId2);
      cipher.init(Cipher.DECRYPT_MODE, key, spec);
      assertArrayEquals((String) c[0], data, cipher.doFinal(encrypted));
    }
  }

  @Test
  public void aCipherServesMessageAfterMessageInParts() throws Exception
  {
    SecretKeySpec key = new SecretKeySpec(theKey, 0, 8, "DES");
    byte[] data = Arrays.copyOf(theData, 16);
    for (String name : new String[] {"DES/CBC/NoPadding", "DES/CBC/PKCS5Padding"}) {
      Cipher expected = Cipher.getInstance(name, "SunJCE");
      expected.init(Cipher.ENCRYPT_MODE, key, theIv);
      Cipher cipher = Cipher.getInstance(name, theId2);
      cipher.init(Cipher.ENCRYPT_MODE, key, theIv);
      // The same Cipher handles the message twice. After doFinal it must be back at the IV given
      // to init, so both passes match SunJCE.
      for (int i = 0; i < 2; i++) {
        // the second update gives a block from 10 bytes in, and the padded doFinal two blocks
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cipher.update(data, 0, 5));
        out.write(cipher.update(data, 5, 5));
        out.write(cipher.doFinal(data, 10, 6));
        assertArrayEquals(name, expected.doFinal(data), out.toByteArray());
      }
    }
  }

  @Test
  public void rsaPublicKeyEncryptsAndTokenKeyDecrypts() throws Exception
  {
    // Raw RSA output can carry leading zero bytes up to the modulus length, so the data are
    // compared as unsigned BigIntegers, not as byte arrays.
    for (String name : new String[] {"RSA/ECB/PKCS1Padding", "RSA/ECB/NoPadding"}) {
      Cipher cipher = Cipher.getInstance(name, theId2);
      cipher.init(Cipher.ENCRYPT_MODE, thePair.getPublic());
      byte[] encrypted = cipher.doFinal(theData);
      cipher = Cipher.getInstance(name, theId2);
      cipher.init(Cipher.DECRYPT_MODE, theTokenKey);
      byte[] decrypted = cipher.doFinal(encrypted);
      assertEquals(name, new BigInteger(1, theData), new BigInteger(1, decrypted));
    }
  }

  @Test
  public void blockType1SignsWithTokenKeyAndRecoversWithPublicKey() throws Exception
  {
    // Mode "1" with PKCS1 padding encrypts with the token's private key. Block type 1 padding is
    // deterministic, so the result must equal SunJCE's private-key encryption, and a second
    // doFinal must repeat it.
    Cipher cipher = Cipher.getInstance("RSA/1/PKCS1Padding", theId2);
    cipher.init(Cipher.ENCRYPT_MODE, theTokenKey);
    byte[] signed = cipher.doFinal(theData);
    Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    jdk.init(Cipher.ENCRYPT_MODE, thePair.getPrivate());
    assertArrayEquals(jdk.doFinal(theData), signed);
    assertArrayEquals(signed, cipher.doFinal(theData));
    cipher = Cipher.getInstance("RSA/1/PKCS1Padding", theId2);
    cipher.init(Cipher.DECRYPT_MODE, thePair.getPublic());
    assertArrayEquals(theData, cipher.doFinal(signed));
  }

  @Test
  public void keySizesSnapToTheNearestSize() throws Exception
  {
    // Sizes are in bits: the 8-byte DES key gives 64 and the 24-byte DESede key 192.
    assertEquals(64, new Des().engineGetKeySize(new SecretKeySpec(theKey, 0, 8, "DES")));
    assertEquals(192, new Des3().engineGetKeySize(new SecretKeySpec(theKey, "DESede")));
    KeyFactory jdk = KeyFactory.getInstance("RSA", "SunRsaSign");
    KeyFactory id2 = KeyFactory.getInstance("RSA", theId2);
    // 2^(bits-1)+1 has exactly bits bits. For 1023 that is 2^1022+1, and it must still report
    // 1024.
    for (int bits : new int[] {1024, 1023}) {
      BigInteger modulus = BigInteger.ONE.shiftLeft(bits - 1).setBit(0);
      byte[] encoded = jdk.generatePublic(
        new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))).getEncoded();
      // The encoding is read back through the iD2 KeyFactory, so engineGetKeySize is given an
      // RsaPublicKeyX509.
      RsaPublicKeyX509 key = (RsaPublicKeyX509) id2.generatePublic(new X509EncodedKeySpec(encoded));
      assertEquals(1024, new RsaCipher().engineGetKeySize(key));
    }
  }

  @Test
  public void wrongModesPaddingsAndParametersAreRefused() throws Exception
  {
    final SecretKeySpec key = new SecretKeySpec(theKey, 0, 8, "DES");
    final Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding", theId2);
    // Init without an IV for CBC must fail with InvalidKeyException. Init with an IV for ECB must
    // fail with InvalidAlgorithmParameterException.
    assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.ENCRYPT_MODE, key));
    final Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding", theId2);
    assertThrows(InvalidAlgorithmParameterException.class,
      () -> ecb.init(Cipher.ENCRYPT_MODE, key, theIv));
    // These are refused at getInstance: PKCS5 padding with DES ECB and NoPadding with RSA mode 1
    // by padding, and a mode on RC4 by algorithm.
    assertThrows(NoSuchPaddingException.class,
      () -> Cipher.getInstance("DES/ECB/PKCS5Padding", theId2));
    assertThrows(NoSuchAlgorithmException.class,
      () -> Cipher.getInstance("RC4/CBC/NoPadding", theId2));
    assertThrows(NoSuchPaddingException.class,
      () -> Cipher.getInstance("RSA/1/NoPadding", theId2));
  }
}
