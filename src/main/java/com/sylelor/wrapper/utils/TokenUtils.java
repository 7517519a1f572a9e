package com.sylelor.wrapper.utils;

/**
 * Simple routines for tokens of the form username + ":" + expire time.
 */
public class TokenUtils {

  /** Shared secret key */
  public static final String MAGIC_KEY = "MAGIC_KEY_PLACEHOLDER";

  /**
   * Extracts username from token
   * @param authToken from request
   * @return username
   */
  public static String getUserNameFromToken(String authToken) {
      if (authToken == null) return null;
      String[] parts = authToken.split(":");
      return parts[0];
   }

  /**
   * Validates the token
   * @param authToken from request
   * @param userDetails expected username
   * @return true if valid
   */
  public static boolean isValidToken(String authToken, String userDetails) {
    try {
        String[] parts = authToken.split(":");
        long expires = Long.parseLong(parts[1]);
        String username = parts[0];
        return (expires >= System.currentTimeMillis() && username.equals(userDetails));
    }
    catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
        e.printStackTrace();
    }
   return false;
  }

}
