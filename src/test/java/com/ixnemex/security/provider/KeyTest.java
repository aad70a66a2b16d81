/*
 * Checks key handling across the providers. The iD2 RSA KeyFactory must turn X.509 encodings into
 * keys that work for encryption and verification. The ECC KeyFactory must read SunEC encodings
 * into EccPublicKeySpec keys with their EC point. SecretKeyImpl and PublicKeyImpl must put key
 * values on a token session where their attributes read back. Each part also checks that wrong
 * formats or key types are refused with the expected exception.
 */
package com.ixnemex.security.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.pkcs11.Attribute;
import com.hp.pkcs11.Session;
import com.ixnemex.security.provider.ecc.EccPublicKeySpec;
import com.ixnemex.security.util.AsnBitString;
import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.x509.AlgorithmId;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class KeyTest extends ProviderTest
{
  @Test
  public void rsaKeyFactoryReadsX509Keys() throws Exception
  {
    RSAPublicKey jdk = (RSAPublicKey) thePair.getPublic();
    final KeyFactory factory = KeyFactory.getInstance("RSA", theId2);
    RSAPublicKey key = (RSAPublicKey) factory.generatePublic(
      new X509EncodedKeySpec(jdk.getEncoded()));
    assertEquals(jdk.getModulus(), key.getModulus());
    assertEquals(jdk.getPublicExponent(), key.getPublicExponent());
    // getEncoded must return the same SubjectPublicKeyInfo bytes the key was read from.
    assertArrayEquals(jdk.getEncoded(), key.getEncoded());

    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", theId2);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] encrypted = cipher.doFinal(theData);
    // The same instance is reinitialised for decryption, this time with the token key.
    cipher.init(Cipher.DECRYPT_MODE, theTokenKey);
    assertArrayEquals(theData, cipher.doFinal(encrypted));
    Signature jdkSigner = Signature.getInstance("SHA1withRSA", "SunRsaSign");
    jdkSigner.initSign(thePair.getPrivate());
    jdkSigner.update(theData);
    Signature verifier = Signature.getInstance("SHA1withRSA", theId2);
    verifier.initVerify(key);
    verifier.update(theData);
    assertTrue(verifier.verify(jdkSigner.sign()));

    // A PKCS8 spec is refused even over valid X.509 bytes, and so is a malformed X.509 encoding;
    // both give InvalidKeySpecException.
    assertThrows(InvalidKeySpecException.class,
      () -> factory.generatePublic(new PKCS8EncodedKeySpec(jdk.getEncoded())));
    assertThrows(InvalidKeySpecException.class,
      () -> factory.generatePublic(new X509EncodedKeySpec(new byte[] {48, -127, 9, 1})));
  }

  @Test
  public void eccKeyFactoryReadsX509Keys() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SunEC");
    generator.initialize(256);
    ECPublicKey jdk = (ECPublicKey) generator.generateKeyPair().getPublic();
    byte[] encoded = jdk.getEncoded();
    // The factory is looked up by the ECC provider's name, and the spec is built straight from
    // SunEC's X.509 encoding.
    final KeyFactory factory = KeyFactory.getInstance("ECC", "Nexus ECC provider");
    PublicKey key = factory.generatePublic(new EccPublicKeySpec(encoded));
    assertEquals("ECC", key.getAlgorithm());
    assertEquals("X.509", key.getFormat());
    assertArrayEquals(encoded, key.getEncoded());
    byte[] point = ((EccPublicKeySpec) key).getECPoint();
    // The 256-bit point is 0x04 followed by 32 bytes of X and 32 of Y, 65 in all, and each half
    // must equal SunEC's affine coordinate.
    assertEquals(65, point.length);
    assertEquals(4, point[0]);
    assertEquals(jdk.getW().getAffineX(), new BigInteger(1, Arrays.copyOfRange(point, 1, 33)));
    assertEquals(jdk.getW().getAffineY(), new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));

    // -- 0x30 is the identifier octet of a SEQUENCE
    DerDecode parts = new DerDecode(new DerDecode(encoded).read(0x30));
    // A spec built from the already parsed AlgorithmIdentifier and BIT STRING must re-encode to
    // the same bytes.
    assertArrayEquals(encoded,
      new EccPublicKeySpec(new AlgorithmId(parts), new AsnBitString(parts)).getEncoded());

    // A key cut short by one byte makes the spec constructor throw AsnException, and the factory
    // refuses an X509EncodedKeySpec with InvalidKeySpecException.
    assertThrows(AsnException.class,
      () -> new EccPublicKeySpec(Arrays.copyOf(encoded, encoded.length - 1)));
    assertThrows(InvalidKeySpecException.class,
      () -> factory.generatePublic(new X509EncodedKeySpec(encoded)));
  }

  @Test
  public void keysAreMadeOnTheToken() throws Exception
  {
    Session session = session();
    // The DES key is put on the session, and its value read back from the handle must be the 8 key
    // bytes.
    SecretKeyImpl secret = new SecretKeyImpl(new SecretKeySpec(theData, 0, 8, "DES"),
      SecretKeyImpl.theAttrKeyDes, session);
    // 17 is CKA_VALUE
    Attribute[] value = secret.getHandle().getAttributeValue(new int[] {17});
    assertArrayEquals(Arrays.copyOf(theData, 8), value[0].getValue());

    final RSAPublicKey jdk = (RSAPublicKey) thePair.getPublic();
    // a key that is not an RSAPublicKey, but whose encoding is that of one
    PublicKey encodedOnly = new PublicKey() {
      public String getAlgorithm() { return "RSA"; }
      public String getFormat() { return "X.509"; }
      public byte[] getEncoded() { return jdk.getEncoded(); }
    };
    // Both keys must give the JDK modulus and exponent on the token, whether or not the key offers
    // the RSAPublicKey getters.
    for (PublicKey key : new PublicKey[] {jdk, encodedOnly}) {
      // 288 is CKA_MODULUS, 290 is CKA_PUBLIC_EXPONENT
      Attribute[] rsa = new PublicKeyImpl(key, session).getHandle()
        .getAttributeValue(new int[] {288, 290});
      assertEquals(jdk.getModulus(), new BigInteger(rsa[0].getValue()));
      assertEquals(jdk.getPublicExponent(), new BigInteger(rsa[1].getValue()));
    }

    final PublicKey ec = KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair().getPublic();
    // An EC public key is refused by PublicKeyImpl with InvalidKeyException.
    assertThrows(InvalidKeyException.class, () -> new PublicKeyImpl(ec, session));
  }
}
