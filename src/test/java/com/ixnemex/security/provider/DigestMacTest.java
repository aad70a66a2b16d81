/*
 * Checks the iD2 MessageDigest and Mac services against the SUN and SunJCE results for the same
 * data. Digests are looked up by name and by OID, a digest is reused after reset and after digest,
 * and HMACs are fed in two updates.
 */
package com.ixnemex.security.provider;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DigestMacTest extends ProviderTest
{
  @Test
  public void digestsMatchTheJdk() throws Exception
  {
    // Each pair is the iD2 name and the SUN algorithm it must match, so "SHA" and "1.3.14.3.2.26"
    // must both give SHA-1.
    String[][] names = {{"MD2", "MD2"}, {"MD5", "MD5"}, {"SHA-1", "SHA-1"}, {"SHA", "SHA-1"},
      {"1.2.840.113549.2.2", "MD2"}, {"1.2.840.113549.2.5", "MD5"}, {"1.3.14.3.2.26", "SHA-1"}};
    for (String[] name : names) {
      assertArrayEquals(name[0], MessageDigest.getInstance(name[1], "SUN").digest(theData),
        MessageDigest.getInstance(name[0], theId2).digest(theData));
    }
  }

  @Test
  public void aTokenDigestServesDigestAfterDigestAndReset() throws Exception
  {
    byte[] expected = MessageDigest.getInstance("MD2", "SUN").digest(theData);
    MessageDigest digest = MessageDigest.getInstance("MD2", theId2);
    digest.update(theData, 0, 5);
    // reset must drop the 5 bytes already fed, and digest must leave the object ready again, so
    // both calls give the hash of all of theData.
    digest.reset();
    assertArrayEquals(expected, digest.digest(theData));
    assertArrayEquals(expected, digest.digest(theData));
  }

  @Test
  public void macsMatchSunJce() throws Exception
  {
    for (String algorithm : new String[] {"HmacMD5", "HmacSHA1"}) {
      // A 100-byte key is longer than the 64-byte HMAC block of MD5 and SHA-1 and must be hashed
      // first, while 20 bytes is used as given.
      for (int keyLength : new int[] {20, 100}) {
        byte[] raw = new byte[keyLength];
        Arrays.fill(raw, (byte) keyLength);
        SecretKeySpec key = new SecretKeySpec(raw, algorithm);
        Mac expected = Mac.getInstance(algorithm, "SunJCE");
        expected.init(key);
        Mac mac = Mac.getInstance(algorithm, theId2);
        mac.init(key);
        mac.update(theData, 0, 10);
        mac.update(theData, 10, theData.length - 10);
        // The two updates cover all of theData, so doFinal with no input must equal SunJCE's
        // one-shot result.
        assertArrayEquals(algorithm + " " + keyLength, expected.doFinal(theData), mac.doFinal());
      }
    }
  }
}
