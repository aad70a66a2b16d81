package com.ixnemex.security.provider;

import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.RSAPrivateKey;
import com.hp.pkcs11.Session;
import com.ixnemex.security.provider.ecc.ECC;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;

import org.junit.BeforeClass;

/**
 * Base of the tests: ID2 and ECC added as a program adds them, and an RSA key pair whose
 * private key is placed on the token.
 */
public abstract class ProviderTest
{
  /**
   * Signature.getInstance is handed this same instance, so the tests reach ID2 whether or not
   * another provider also offers these names.
   */
  protected static final Provider theId2 = new ID2();
  protected static final byte[]   theData = "The quick brown fox jumps over the lazy dog".getBytes();

  protected static KeyPair        thePair;
  protected static RSAPrivateKey  theTokenKey;

  @BeforeClass
  public static void addProviders() throws Exception
  {
    Security.addProvider(theId2);
    Security.addProvider(new ECC());
    // The fields are static, so a subclass run after another reuses the one key pair and its token
    // copy instead of making new ones.
    if (thePair == null) {
      // SunRsaSign is named so the reference pair comes from the JDK, not from ID2 or ECC.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
      generator.initialize(1024);
      thePair = generator.generateKeyPair();
      theTokenKey = new RSAPrivateKey(session(),
        (java.security.interfaces.RSAPrivateKey) thePair.getPrivate());
    }
  }

  protected static Session session() throws Exception
  {
    // 1 is CKM_RSA_PKCS
    return Pkcs11.getInstance().getMechSession("test", 1);
  }
}
