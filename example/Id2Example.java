/*
 * Registers the ID2 and ECC providers, then runs the UTF-8 bytes of the single argument through
 * the iD2 provider and prints each result as lowercase hex: an MD2 digest, an HmacSHA1, and DES in
 * CBC mode with PKCS5 padding encrypted and decrypted again. The RSA pair comes from SunRsaSign.
 * Its private half is wrapped as an RSAPrivateKey on a Pkcs11 mechanism session for SHA1withRSA
 * signing, and the JDK public half verifies the signature.
 */
import com.hp.pkcs11.Pkcs11;
import com.hp.pkcs11.RSAPrivateKey;
import com.ixnemex.security.provider.ID2;
import com.ixnemex.security.provider.ecc.ECC;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Example: digests, MACs, encrypts and signs the text on the command line through the ID2
 * provider, whose token is the stand-in of stubs/.
 */
public class Id2Example
{
  public static void main(String[] args) throws Exception
  {
    // Every step works on args[0], so exactly one argument is needed; with any other count the
    // usage is printed and the program exits with status 1.
    if (args.length != 1) {
      System.err.println("usage: java -cp target/classes example/Id2Example.java \"some text\"");
      System.exit(1);
    }
    // The providers are added before the getInstance calls below look up "iD2" by name.
    Security.addProvider(new ID2());
    Security.addProvider(new ECC());
    byte[] text = args[0].getBytes("UTF-8");

    System.out.println("MD2:      " + hex(MessageDigest.getInstance("MD2", "iD2").digest(text)));

    Mac mac = Mac.getInstance("HmacSHA1", "iD2");
    mac.init(new SecretKeySpec("example key".getBytes("UTF-8"), "HmacSHA1"));
    System.out.println("HmacSHA1: " + hex(mac.doFinal(text)));

    SecretKeySpec desKey = new SecretKeySpec(new byte[] {1, 35, 69, 103, -119, -85, -51, -17}, "DES");
    IvParameterSpec iv = new IvParameterSpec(new byte[8]);
    Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding", "iD2");
    des.init(Cipher.ENCRYPT_MODE, desKey, iv);
    byte[] encrypted = des.doFinal(text);
    System.out.println("DES:      " + hex(encrypted));
    // Decryption must use the same key and IV as encryption, and doFinal strips the PKCS5 padding,
    // so the printed text equals the argument.
    des = Cipher.getInstance("DES/CBC/PKCS5Padding", "iD2");
    des.init(Cipher.DECRYPT_MODE, desKey, iv);
    System.out.println("back:     " + new String(des.doFinal(encrypted), "UTF-8"));

    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
    generator.initialize(1024);
    KeyPair pair = generator.generateKeyPair();
    // The generated private key is wrapped through a session from Pkcs11.getInstance(), so signing
    // goes through the provider with that wrapped key.
    RSAPrivateKey onToken = new RSAPrivateKey(Pkcs11.getInstance().getMechSession("example", 1),
      (java.security.interfaces.RSAPrivateKey) pair.getPrivate());
    Signature signer = Signature.getInstance("SHA1withRSA", "iD2");
    signer.initSign(onToken);
    signer.update(text);
    byte[] signature = signer.sign();
    System.out.println("SHA1withRSA: " + hex(signature));
    // A separate Signature verifies with the JDK public half, so true shows the wrapped key signed
    // as the generated pair's private key.
    Signature verifier = Signature.getInstance("SHA1withRSA", "iD2");
    verifier.initVerify(pair.getPublic());
    verifier.update(text);
    System.out.println("verifies: " + verifier.verify(signature));
  }

  /**
   * With %02x a negative byte is printed unsigned, so -17 gives "ef", and the result is always two
   * characters per input byte.
   */
  private static String hex(byte[] bytes)
  {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
