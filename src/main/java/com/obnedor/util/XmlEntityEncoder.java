package com.obnedor.util;

import java.util.StringTokenizer;

/**
 * This class is used to encode/escape XML entity datachars.
 * It encodes five characters to their safe version
 *    &, <, >, ', and ".
 *
 * Characters outside printable ASCII (other than CR and LF) become
 * numeric character references.
 */

public class XmlEntityEncoder {

  /**
   * Parallel to replacements: badChars[k] is replaced by replacements[k], so both arrays must keep
   * the same order and length.
   */
  private static final char[] badChars = {'&','<','>','\'','"'};
  private static final String[] replacements = {"&amp;","&lt;","&gt;","&apos;","&quot;"};
  /**
   * Escapes the XML special characters and turns characters outside
   * printable ASCII (except CR and LF) into numeric character references.
   */
  public String encodeEntities(String in) {

    // A null input throws NullPointerException here, unlike quickSafen, which returns "".
    StringBuffer o = new StringBuffer(in.length());
    char[] cc = in.toCharArray();
    int ccLen = cc.length;
    int badLen = badChars.length;

    for (int i = 0; i < ccLen; i++) {
      char c = cc[i];
      boolean replaced = false;
      for (int k = 0; k < badLen; k++) {
        char bad = badChars[k];
        if (c == bad) {
          replaced = true;
          o.append(replacements[k]);
          break;
        }
      }

      if(!replaced) {
        // Keep printable ASCII, CR and LF; everything else becomes &#nn;
        if((c >= 0x20 && c <= 0x7E) || c == 0x0a || c == 0x0d) {
            o.append(c);
        } else {
            // Each UTF-16 char is referenced separately, so 'é' (0xE9) becomes &#233;, a tab
            // becomes &#9;, and a character outside the BMP yields two references, one per
            // surrogate half.
            o.append("&#" + (int)c + ";");
        }

      }
    } // for loop

    return o.toString();
  }


  public static String quickSafen(String in) {
    if(in == null) return "";

    StringBuffer o = new StringBuffer(in.length());
    char[] cc = in.toCharArray();
    int ccLen = cc.length;
    int badLen = badChars.length;

    for (int i = 0; i < ccLen; i++) {
      char c = cc[i];


        // Keep printable ASCII, CR and LF; everything else becomes "-"
        if((c >= 0x20 && c <= 0x7E) || c == 0x0a || c == 0x0d) {
            o.append(c);
        } else {
            // One "-" per char keeps the output length equal to the input length.
            o.append("-");
        }
    } // for loop

    return o.toString();
  }

  /**
   * Simple parser to strip DTD lines from XML.
   * Only does one thing, assumes that if a line starts with "<!DOCTYPE" and has
   * .dtd in it, then the line is tossed. Remaining lines are trimmed and joined.
   */
  public static String stripDtdLineFromXml(String in){
    // CR and LF are both delimiters, so blank lines vanish and kept lines are joined without any
    // separator.
    StringTokenizer tok = new StringTokenizer(in,"\n\r");
    StringBuffer sb = new StringBuffer();
    String line;

    while (tok.hasMoreTokens()) {
        line = tok.nextToken();
        // The DOCTYPE prefix match is case-sensitive and runs before trimming, so an indented
        // declaration is kept; the ".dtd" check ignores case.
        if(line.startsWith("<!DOCTYPE") && line.toLowerCase().indexOf(".dtd") != -1) {
          // DTD declaration line is dropped
        } else {
          sb.append(line.trim());
        }
    }
    return sb.toString();
  }

}
