/*
 * Re-indents a JSON string in one pass, tracking nesting depth, whether the scan is inside quotes,
 * and whether the previous character escapes the next; outside quotes, brackets and commas start
 * new lines indented by depth times tabWidth.
 */
package org.ixvatro.common.util;

public class JsonPrettyPrinter {

  public final static int tabWidth = 4;

  private static String strrepeat(String val, int cnt) {
    assert cnt >= 0;
    String r = "";
    for (int i = 0; i != cnt; ++i) {
      r += val;
    }
    return r;
  }

  public static String prettyPrintJson(String json) {
    int tabs = 0;
    boolean quoted = false;
    boolean escaped = false;
    String output = "";
    char[] chars = json.toCharArray();
    for (char c : chars) {
      switch (c) {
        // Closers lower the depth and break the line before they are appended, so they line up
        // with their opener.
        case '}':
        case ']':
          if (!quoted) {
            tabs--;
            output += "\n" + strrepeat(" ", tabs * tabWidth);
          }
          break;
      }
      output += c;
      switch (c) {
        case '"':
          if (!escaped) {
            quoted = !quoted;
          }
          break;
        case ',':
          if (!quoted) {
            output += "\n" + strrepeat(" ", tabs * tabWidth);
          }
          break;
        case '{':
        case '[':
          if (!quoted) {
            tabs++;
            output += "\n" + strrepeat(" ", tabs * tabWidth);
          }
          break;
        case ':':
          if (!quoted) {
            output += " ";
          }
          break;
      }
      // A character right after a backslash clears the flag, so after two backslashes a quote
      // still toggles.
      if (escaped) {
        escaped = false;
        continue;
      } else {
        escaped = (c == '\\');
      }
    }

    return output;
  }
}
