/*
 * An Error that reports a type mismatch, either from a message given by the caller or from a pair
 * of expected and actual type names. For a pair, getMessage assembles the text on each call. The
 * Class constructor turns both classes into readable names with Utils.getPrettyName and then
 * delegates to the String pair constructor.
 */
package com.lanvotro.lib.mockingbird;

public class TypeMismatchedError extends Error {
  public TypeMismatchedError(String expectedType, String receivedType) {
    super();
    this.expectedType = expectedType;
    this.actualType = receivedType;
    this.msg = null;
  }

  public TypeMismatchedError(Class expectedType, Class receivedType) {
    this(
      Utils.getPrettyName(expectedType, new StringBuffer()).toString(),
      Utils.getPrettyName(receivedType, new StringBuffer()).toString());
  }

  public TypeMismatchedError(String msg) {
    this.msg = msg;
    expectedType = null;
    actualType = null;
  }

  /**
   * A non-null msg wins. Otherwise the text is messages[1], the expected type, messages[0], the
   * actual type and a closing quote. If the single-String constructor received null, both type
   * fields are also null, so the assembled text shows null twice.
   */
  public String getMessage() {
    if(msg != null) {
      return msg;
    }
    else {
      return
        new StringBuffer()
          .append(messages[1])
          .append(expectedType)
          .append(messages[0])
          .append(actualType)
          .append('\'')
          .toString();
    }

  }

  private final String expectedType, actualType, msg;

  /**
   * Two message fragments, decoded once at class initialization and placed around the type names
   * by getMessage.
   */
  private static final String messages[] = {
    decode(toXorChars("")),
    decode(toXorChars(""))
  };

  /**
   * Uses the same in-place five-key XOR scheme as the other classes' decoders, but with this
   * class's own keys; index 3, for example, uses key 12.
   */
  private static String decode(char chars[]) {
    int length = chars.length;
    for(int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch(i % 5) {
        case 0:
          key = 57;
          break;

        case 1:
          key = 84;
          break;

        case 2:
          key = 32;
          break;

        case 3:
          key = 12;
          break;

        default:
          key = 37;
          break;
      }
      chars[i] = (char) (c ^ key);
    }

    return (new String(chars)).intern();
  }

  /**
   * A string shorter than two chars has its first char pre-XORed with 37, which matches decode's
   * default key.
   */
  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if(chars.length <2) {
      int i = 0;
      chars[i] ^= 37;
    }
    
    return chars;
  }

}
