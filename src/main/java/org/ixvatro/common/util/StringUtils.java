package org.ixvatro.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class StringUtils {

  /**
   * Reads until end of stream and then closes in. Bytes are decoded with the platform default
   * charset.
   */
  public static String fromStream(InputStream in) throws IOException {
    // The bytes are decoded once at the end, so a character split across two reads stays whole.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    try {
      for (int n; (n = in.read(b)) != -1;) {
        out.write(b, 0, n);
      }
    } finally {
      in.close();
    }
    return out.toString();
  }

  /**
   * @param input
   * @param n number of last characters.
   * @return the last n characters String
   */
  public static String n2last(String input, int n) {
    // Input no longer than n, including null, is returned unchanged. A longer input with n <= 0
    // gives null. Example: ("abcdef", 2) gives "ef".
    String output = null;
    if (input != null && input.length() > n) {
      if (n > 0) {
        output = input.substring(input.length() - n);
      }
    } else {
      output = input;
    }
    return output;
  }

  /**
   * Checks whether the String has length zero; null is not regarded as empty.
   * 
   * @param input
   *          A String
   * @return true only for a non-null empty String
   */
  public static boolean isEmpty(String input) {
    boolean empty = false;
    if (input == null) {
      empty = false;
    } else {
      empty = input.length() == 0;
    }
    return empty;
  }

  private static final Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

  /**
   * @param email
   * @return true if email matches expression
   */
  public static boolean isEmail(String email) {
    if (email != null && email.trim().length() != 0) {
      // matches() needs the whole string to fit the pattern, so leading or trailing spaces fail
      // even though the trim check passes.
      return emailer.matcher(email).matches();
    }
    return false;
  }

  // converts full-width characters to their half-width forms
  public static String toDBC(String input) {
    char c[] = input.toCharArray();
    for (int i = 0; i < c.length; i++) {
      if (c[i] == 12288) {
        c[i] = (char) 32;
        continue;
      }
      if (c[i] > 65280 && c[i] < 65375)
        c[i] = (char) (c[i] - 65248);
    }
    return new String(c);
  }

}
