/*
 * Replays recorded constructor outcomes. Each constructor's full signature keys a queue of
 * recorded values, and playback removes and returns the head of that queue. A key is dropped as
 * soon as its queue is used up. A returned Value either yields the recorded object or rethrows the
 * recorded exception when its get is called.
 */
package com.lanvotro.lib.mockingbird.tape;

import com.lanvotro.lib.mockingbird.MethodCache;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConstructorRecorder {
  /**
   * Maps a full constructor signature to its ValueList.
   */
  private final Map map = new HashMap();
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };

  /**
   * Returns null when nothing is queued for the constructor's signature, so callers can tell a
   * missing recording from a recorded answer.
   */
  ConstructorRecorder.Value playback(Constructor ctor) {
    String signature = MethodCache.getFullSignature(ctor);

    if (map != null) {
      ConstructorRecorder.ValueList list = (ConstructorRecorder.ValueList)map.get(signature);
      if (list != null) {
        try {
          return list.get();
        } finally {
          // Runs after get whether or not it completed normally, so an emptied entry is always
          // removed and the next call for this constructor finds no list.
          if (list.isEmpty()) {
            map.remove(signature);
          }
        }
      }
    }

    return null;
  }

  void clear() {
    map.clear();
  }
  /**
   * XORs each char in place with a key chosen by its index mod 5, then interns the resulting
   * string.
   */
  private static String decode(final char[] chars) {
    for (int i = 0, len = chars.length; i < len; ++i) {
      chars[i] ^= switch (i % 5) { case 3 -> 23; case 1 -> 22; case 2 -> 81; case 0 -> 86; default -> 2; };
    }
    return new String(chars).intern();
  }
  private static char[] toChars(final String str) {
    final char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 2;
    return chars;
  }

  /**
   * A recorded constructor call's answer: the object to return, or an {@link ExceptionHolder} whose
   * exception the call throws.
   */
  static class Value {
      private final Object value;

      Value(Object value) {
          this.value = value;
      }

      /**
       * Returns the recorded object, or throws the recorded exception.
       *
       * @return the object
       * @throws Throwable the recorded exception
       */
      Object get() throws Throwable {
          if (value instanceof ExceptionHolder) {
              throw ((ExceptionHolder) value).getException();
          }
          return value;
      }
  }

  static class ValueList {
    static final boolean $assertionsDisabled = !ConstructorRecorder.class.desiredAssertionStatus();
    private List list;

    boolean isEmpty() {
      return list.isEmpty();
    }

    ConstructorRecorder.Value get() {
      // Values are consumed first-in first-out; an empty list yields null rather than throwing.
      return list.size() == 0 ? null : (ConstructorRecorder.Value)list.remove(0);
    }
  }
}
