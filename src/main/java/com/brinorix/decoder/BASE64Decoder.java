/*
 * Turns Base64 text back into bytes, looking values up in BASE64Encoder.ALPHABET so both sides
 * share one table. decodeBuffer packs four 6-bit values into a 24-bit group and writes up to three
 * bytes per full group. valueOf does the table lookup.
 */
package com.brinorix.decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads what BASE64Encoder writes: line breaks and other white space are skipped. A character
 * outside the alphabet, or padding in the middle, throws CEFormatException; text that stops
 * inside a group of four throws CEStreamExhausted.
 */
public class BASE64Decoder
{
  public byte[] decodeBuffer(String text) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
    int group = 0;
    int count = 0;
    int padding = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        continue;
      }
      int value;
      // '=' counts as padding only in the third or fourth place of a group. Any earlier '=' falls
      // through to valueOf, which returns -1, so it throws.
      if (c == '=' && count >= 2) {
        padding++;
        value = 0;
      } else if (padding > 0 || (value = valueOf(c)) < 0) {
        throw new CEFormatException("BASE64Decoder: bad character '" + c + "' at " + i);
      }
      group = group << 6 | value;
      if (++count == 4)
      {
        // Example: "TWE=" gives group 0x4D6100. One padding character keeps two bytes, 0x4D and
        // 0x61, because write keeps only the low eight bits.
        out.write(group >> 16);
        if (padding < 2) {
          out.write(group >> 8);
        }
        if (padding < 1) {
          out.write(group);
        }
        group = count = 0;
      }
    }
    if (count != 0) {
      throw new CEStreamExhausted();
    }
    return out.toByteArray();
  }

  private static int valueOf(char c)
  {
    for (int v = 0; v < BASE64Encoder.ALPHABET.length; v++) {
      if (BASE64Encoder.ALPHABET[v] == c) {
        return v;
      }
    }
    return -1;
  }
}
