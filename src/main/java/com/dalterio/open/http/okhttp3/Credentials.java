package com.dalterio.open.http.okhttp3;

import okio.ByteString;

import java.nio.charset.Charset;

/** Factory for HTTP authorization credentials. */
public final class Credentials {
  private Credentials() {
  }

  /** Returns an auth credential for the Basic scheme. */
  public static String basic(String userName, String password) {
    // ISO-8859-1 encodes only Latin-1 characters. Use the charset overload for other text.
    return basic(userName, password, Charset.forName("ISO-8859-1"));
  }

  public static String basic(String userName, String password, Charset charset) {
    // Example: "user" and "pass" give "Basic dXNlcjpwYXNz".
    String usernameAndPassword = userName + ":" + password;
    String encoded = ByteString.of(usernameAndPassword.getBytes(charset)).base64();
    return "Basic " + encoded;
  }
}
