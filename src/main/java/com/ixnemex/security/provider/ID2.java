/*
 * Registers the iD2 provider, version 1.0, mapping each algorithm name to the class that
 * implements it. Alg.Alias entries let other names and object identifiers reach a primary entry,
 * and an alias may point to a name that is itself an entry. The MD5 and SHA digests here map to
 * platform classes, so Hmac, which asks this provider for its digest, hashes in software, while
 * Md5RsaSignature builds the token-backed Md5 itself.
 */
package com.ixnemex.security.provider;

import java.security.Provider;

public class ID2
  extends Provider
{
  protected static final String  theName    = "iD2";

  protected static final String  theInfo    = "iD2 PKCS#11 provider";

  protected static final double  theVersion = 1.0;

  public ID2()
  {
    super(theName, theVersion, theInfo);

    // Message digests
    put("MessageDigest.MD5", "sun.security.provider.MD5");
    // SHA and SHA-1 name the same class.
    put("MessageDigest.SHA", "sun.security.provider.SHA");
    put("MessageDigest.SHA-1", "sun.security.provider.SHA");
    put("MessageDigest.MD2", "com.ixnemex.security.provider.Md2");

    // Object-identifier aliases, resolved to the digest names above.
    put("Alg.Alias.MessageDigest.1.2.840.113549.2.2", "MD2");
    put("Alg.Alias.MessageDigest.1.2.840.113549.2.5", "MD5");
    put("Alg.Alias.MessageDigest.1.3.14.3.2.26", "SHA");

    // Signatures
    put("Signature.MD2/RSA", "com.ixnemex.security.provider.Md2RsaSignature");
    put("Signature.MD5/RSA", "com.ixnemex.security.provider.Md5RsaSignature");
    put("Signature.SHA/RSA", "com.ixnemex.security.provider.Sha1RsaSignature");
    // Resolves to the SHA/RSA entry just above.
    put("Alg.Alias.Signature.SHA-1/RSA", "SHA/RSA");

    put("Alg.Alias.Signature.MD2withRSA", "MD2/RSA");
    put("Alg.Alias.Signature.MD5withRSA", "MD5/RSA");
    put("Alg.Alias.Signature.SHA1withRSA", "SHA/RSA");

    put("Alg.Alias.Signature.1.2.840.113549.1.1.2", "MD2/RSA");
    put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5/RSA");
    put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA/RSA");
    put("Alg.Alias.Signature.sha1-with-rsa-signature", "SHA/RSA");

    put("Alg.Alias.Signature.1.3.14.3.2.29", "SHA/RSA");

    // Key factory
    put("KeyFactory.RSA", "com.ixnemex.security.provider.RsaKeyFactory");

    // Ciphers
    put("Cipher.DES", "com.ixnemex.security.provider.Des");
    // 3DES is the primary cipher name; the aliases below lead to it.
    put("Cipher.3DES", "com.ixnemex.security.provider.Des3");

    put("Alg.Alias.Cipher.DES3", "3DES");
    put("Alg.Alias.Cipher.DESede", "3DES");
    put("Alg.Alias.Cipher.TripleDES", "3DES");

    put("Cipher.RC2", "com.ixnemex.security.provider.Rc2");
    put("Cipher.RC4", "com.ixnemex.security.provider.Rc4");

    put("Cipher.RSA", "com.ixnemex.security.provider.RsaCipher");

    // Message autentication codes
    put("Mac.HmacMD5", "com.ixnemex.security.provider.HmacMd5");
    put("Mac.HmacSHA1", "com.ixnemex.security.provider.HmacSha1");
    // Lets the hyphenated name reach the HmacSHA1 entry.
    put("Alg.Alias.Mac.HmacSHA-1", "HmacSHA1");

    // Certificate factory
    put("CertificateFactory.X509", "com.ixnemex.security.x509.X509Factory");
    put("Alg.Alias.CertificateFactory.X.509", "X509");

    // Key store
    put("KeyStore.PKCS11", "com.hp.pkcs11.KeyStore");
    put("KeyStore.CertStore", "com.ixnemex.security.store.CertStore");
    put("Keystore.KeyMaster","com.ixnemex.security.keymgmt.KeyMasterKeyStore");
  }
}
