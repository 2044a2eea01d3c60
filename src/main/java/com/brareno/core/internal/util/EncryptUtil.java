/*
 * Computes the request signature: an HMAC-SHA256 over the timestamp's decimal text, keyed by the
 * app secret.
 */
package com.brareno.core.internal.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

  private static final String HMAC_SHA256 = "HmacSHA256";

  /**
   * HmacSHA256 of the decimal timestamp, keyed with the app secret, as lowercase hex.
   */
  public static String generateTimestampHash(long ts, String secret) throws GeneralSecurityException {
    Mac mac = Mac.getInstance(HMAC_SHA256);
    // The key bytes are the secret's UTF-8 encoding; a null secret throws here.
    mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
    // For example, ts 1700 is signed as the four bytes of "1700".
    byte[] hash = mac.doFinal(Long.toString(ts).getBytes(StandardCharsets.UTF_8));

    StringBuilder hex = new StringBuilder();
    for (byte b : hash) {
      // A negative byte such as -1 prints as ff, so the 32-byte digest always yields 64 lowercase
      // hex characters.
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
