/*
 * Holds five public string constants, each computed once at class initialization by XORing a char
 * array with a position-keyed cycle of values and interning the result.
 */
package com.lanvotro.lib.mockingbird.tape;

class RecordStackTrace {



  /**
   * Constants are set in declaration order when the class first initializes.
   */
  public static final String REPLACE_OBJECT_FOR_RECORDING =

          xorCharsToString(stringToChars(""));



  public static final String SET_EXCEPTION =

          xorCharsToString(stringToChars(""));



  public static final String SET_NORMAL_RETURN_FOR_VOID =

          xorCharsToString(stringToChars(""));



  public static final String SET_RETURN_VALUE =

          xorCharsToString(stringToChars(""));



  public static final String SET_CONSTRUCTOR_FOR_EXCEPTION =

          xorCharsToString(stringToChars(""));



  /**
   * The key repeats every five positions, so index 0 and index 5 both use 55; the input array is
   * overwritten, and interning makes equal results share one String instance.
   */
  private static String xorCharsToString(final char[] chars) {

                final int length = chars.length;

                for (int i = 0; length > i; i++) {

                                final char d = chars[i];

                                int b = 0;

                                switch (i % 5) {

                                case 0:

                                                b = 55;

                                                break;

                                case 1:

                                                b = 77;

                                                break;

                                case 2:

                                                b = 78;

                                                break;

                                case 3:

                                                b = 28;

                                                break;

                                default:

                                                b = 94;

                                                break;

                                }

                                chars[i] = (char) (d ^ b);

                }

                return new String(chars).intern();

  }



  /**
   * Alters only a one-character input, XORing it with 94, the value the main pass uses at index 4
   * of each cycle, before that pass XORs it again with 55.
   */
  private static char[] stringToChars(final String source) {

                final char[] chars = source.toCharArray();

                if (chars.length < 2)

                                chars[0] = (char) (chars[0] ^ 94);

                return chars;

  }

}
