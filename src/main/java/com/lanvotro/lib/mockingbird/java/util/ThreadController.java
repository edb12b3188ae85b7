/*
 * Starts a thread either by calling its run method on the current thread or by a normal start,
 * depending on a flag read once from system properties. Each call also records the calling stack
 * trace, keeping up to 50 distinct traces in static sets. The property names and accepted values
 * are built in the static initializer, which must come first because isControlOn reads them while
 * CONTROL_ON is set.
 */
package com.lanvotro.lib.mockingbird.java.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class ThreadController {

  private static int count;

  

  private static final String[] controlSettings;

  static {

                controlSettings = new String[]{

                                xorCharsToString(stringToChars("")),

                                xorCharsToString(stringToChars("")),

                                xorCharsToString(stringToChars("")),

                                xorCharsToString(stringToChars("")),

                                xorCharsToString(stringToChars("")),

                                xorCharsToString(stringToChars("")),

                };

  }

  

  public static final boolean CONTROL_ON = isControlOn();

  

  private static final Set traces = new HashSet();

  private static final Set tracesInString = new HashSet();

  

  

  public static void start(Thread t) {

    if(t == null)return;

    StackTraceElement[] trace =

      new Trace().fillInStackTrace().getStackTrace();

    

    // A trace is kept only while fewer than 50 are stored and its text is new; add returns false
    // for a repeat, so nothing is copied.
    if(trace != null && count < 50 && tracesInString.add(getText(trace))) {

      count++;

      // Drops element 0, the frame of start itself, so the stored trace begins at the caller.
      StackTraceElement[] newTrace = new StackTraceElement[trace.length - 1];

      System.arraycopy(trace, 1, newTrace, 0, newTrace.length);

      traces.add(Arrays.asList(newTrace));

    }

      

    if(CONTROL_ON) {

      // Runs the thread's code synchronously in the caller; the thread is never started, so start
      // returns only after run ends.
      t.run();

    }

    else {

      t.start();

    }

  }

 



  /**
   * Concatenates each frame's text with no separator; the result is used only as a set key to spot
   * repeated traces.
   */
  private static Object getText(StackTraceElement[] trace) {

    StringBuffer buf = new StringBuffer();

    for(int i = 0; i < trace.length; i++) {

      buf.append(trace[i].toString());

    }

    

    return buf.toString();

  }

  // takes the first of the probed system properties that is set and
  // checks it against the values that turn control on
  private static boolean isControlOn() {

    String[] probes =

      new String[] {

        controlSettings[3],

        controlSettings[1],

        controlSettings[0],

        controlSettings[5]

      };

    String control = null;

    

    // Stops at the first probed property that is set; its value ends the search even if it is not
    // one that turns control on.
    for(int i = 0;

        control == null && i < probes.length;

        control = System.getProperty(probes[i++])) {}

    

    return (control != null &&

            (controlSettings[4].equals(control) ||

             "".equals(control) ||

             controlSettings[2].equals(control)));

  }

  

  /**
   * XORs each char with one of five values picked by index modulo 5, overwriting the array, and
   * interns the result.
   */
  private static String xorCharsToString(final char[] chars) {

                final int length = chars.length;

                for (int i = 0; length > i; i++) {

                                final char d = chars[i];

                                int b = 0;

                                switch (i % 5) {

                                case 0:

                                                b = 112;

                                                break;

                                case 1:

                                                b = 5;

                                                break;

                                case 2:

                                                b = 40;

                                                break;

                                case 3:

                                                b = 39;

                                                break;

                                default:

                                                b = 73;

                                                break;

                                }

                                chars[i] = (char) (d ^ b);

                }

                return new String(chars).intern();

  }

 

  private static char[] stringToChars(final String source) {

                final char[] chars = source.toCharArray();

                if (chars.length < 2)

                                chars[0] = (char) (chars[0] ^ 73);

                return chars;

  }

  

  static class Trace extends Exception {

    private Trace() {

    }

  }

  

}
