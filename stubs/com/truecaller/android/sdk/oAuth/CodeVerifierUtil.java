// Stand-in for the Truecaller sign-in SDK's PKCE helper (RFC 7636): a random code verifier and its S256 challenge.
package com.truecaller.android.sdk.oAuth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class CodeVerifierUtil {
  private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

  private CodeVerifierUtil() {}

  /** 32 random bytes, Base64url: 43 characters. */
  public static String generateRandomCodeVerifier() {
    byte[] bytes = new byte[32];
    new SecureRandom().nextBytes(bytes);
    return Base64.encodeToString(bytes, FLAGS);
  }

  /** Base64url of the verifier's SHA-256; null where the device has no SHA-256. */
  public static String getCodeChallenge(String codeVerifier) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.encodeToString(hash, FLAGS);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }
}
