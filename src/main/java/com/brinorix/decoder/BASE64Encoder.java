/*
 * Writes bytes as Base64 text, 57 input bytes per line, so each full line holds 76 characters and
 * a line feed. An empty buffer gives an empty string with no line feed.
 */
package com.brinorix.decoder;

/**
 * Base64 (RFC 2045 alphabet) in lines of 76 characters, each ended by a line feed.
 */
public class BASE64Encoder
{
  static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  private static final int BYTES_PER_LINE = 57;

  public String encodeBuffer(byte[] buffer)
  {
    StringBuilder out = new StringBuilder(buffer.length * 4 / 3 + buffer.length / BYTES_PER_LINE + 4);
    for (int line = 0; line < buffer.length; line += BYTES_PER_LINE)
    {
      int end = Math.min(line + BYTES_PER_LINE, buffer.length);
      for (int i = line; i < end; i += 3)
      {
        int b0 = buffer[i] & 0xff;
        int b1 = i + 1 < end ? buffer[i + 1] & 0xff : 0;
        int b2 = i + 2 < end ? buffer[i + 2] & 0xff : 0;
        out.append(ALPHABET[b0 >> 2]).append(ALPHABET[(b0 << 4 | b1 >> 4) & 0x3f]);
        // Missing bytes read as 0 and print as '='. Since 57 is a multiple of three, padding
        // appears only in the last line. Example: "Ma" gives "TWE=".
        out.append(i + 1 < end ? ALPHABET[(b1 << 2 | b2 >> 6) & 0x3f] : '=');
        out.append(i + 2 < end ? ALPHABET[b2 & 0x3f] : '=');
      }
      out.append('\n');
    }
    return out.toString();
  }
}
