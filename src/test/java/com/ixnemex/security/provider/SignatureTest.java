/*
 * Checks ID2's RSA signatures against the JDK's SunRsaSign provider, using the key pair and token
 * key that ProviderTest sets up. For each alias, data signed through the token must verify in the
 * JDK, and data signed by the JDK must verify through ID2. One test verifies a signature built by
 * hand from a DigestInfo prefix, and another checks refusals.
 */
package com.ixnemex.security.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Cipher;

import org.junit.Test;

public class SignatureTest extends ProviderTest
{
  @Test
  public void tokenSignaturesMatchTheJdkBothWays() throws Exception
  {
    // ID2 name, JDK name
    String[][] names = {{"MD2withRSA", "MD2withRSA"}, {"MD5withRSA", "MD5withRSA"},
      {"SHA1withRSA", "SHA1withRSA"}, {"MD2/RSA", "MD2withRSA"}, {"SHA-1/RSA", "SHA1withRSA"},
      {"1.2.840.113549.1.1.4", "MD5withRSA"}, {"1.3.14.3.2.29", "SHA1withRSA"},
      {"sha1-with-rsa-signature", "SHA1withRSA"}};
    for (String[] name : names) {
      Signature signer = Signature.getInstance(name[0], theId2);
      signer.initSign(theTokenKey);
      signer.update(theData);
      Signature jdk = Signature.getInstance(name[1], "SunRsaSign");
      jdk.initVerify(thePair.getPublic());
      jdk.update(theData);
      byte[] signature = signer.sign();
      assertTrue(name[0], jdk.verify(signature));
      // PKCS#1 v1.5 signatures are deterministic, so the same bytes again show that sign() reset
      // the object and the data was not digested twice.
      signer.update(theData);
      assertArrayEquals(name[0], signature, signer.sign());

      jdk.initSign(thePair.getPrivate());
      jdk.update(theData);
      Signature verifier = Signature.getInstance(name[0], theId2);
      verifier.initVerify(thePair.getPublic());
      verifier.update(theData);
      byte[] signature2 = jdk.sign();
      assertTrue(name[0], verifier.verify(signature2));
      // A second verify of the same signature passes only if the first verify reset the object.
      verifier.update(theData);
      assertTrue(name[0], verifier.verify(signature2));
    }
  }

  @Test
  public void digestInfoWithoutNullVerifiesThroughTheSecondTry() throws Exception
  {
    // Encrypting with the private key under PKCS1Padding gives the signature padding, around the
    // prefix in Sha1RsaSignature.theSha1DiNoParam followed by the SHA-1 digest of theData.
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    rsa.init(Cipher.ENCRYPT_MODE, thePair.getPrivate());
    rsa.update(Sha1RsaSignature.theSha1DiNoParam);
    byte[] signature = rsa.doFinal(MessageDigest.getInstance("SHA-1").digest(theData));
    Signature verifier = Signature.getInstance("SHA1withRSA", theId2);
    verifier.initVerify(thePair.getPublic());
    verifier.update(theData);
    assertTrue(verifier.verify(signature));
  }

  @Test
  public void wrongSignaturesAndKeysAreRefused() throws Exception
  {
    final Signature verifier = Signature.getInstance("SHA1withRSA", theId2);
    verifier.initVerify(thePair.getPublic());
    verifier.update(theData);
    // 128 bytes is the length of a 1024-bit modulus, so the refusal rests on the content, not the
    // length.
    assertThrows(SignatureException.class, () -> verifier.verify(new byte[128]));
    final Signature signer = Signature.getInstance("SHA1withRSA", theId2);
    // Only a key held on the token signs; a JDK private key must be refused at initSign.
    assertThrows(InvalidKeyException.class, () -> signer.initSign(thePair.getPrivate()));
  }
}
