/*
 * Holds a mocking recorder's state and answers intercepted calls from recorded tapes. The mode
 * field picks which mode query is true, but a non-empty clinitSet forces normal mode. Method
 * playback first checks the per-object or per-class tape, then the receiver-agnostic tape for the
 * class, then the superclasses of an instance's class. A parameter mismatch is kept only as a last
 * resort, and a call matching classUnderTest is let through once instead of being answered.
 * Constructor playback is handed to ConstructorRecorder, and clear returns every map and field to
 * a fresh, normal-mode state.
 */
package com.lanvotro.lib.mockingbird.tape;

import com.lanvotro.lib.TestException;
import com.lanvotro.lib.mockingbird.Mockingbird;
import com.lanvotro.lib.mockingbird.MockingbirdError;
import com.lanvotro.lib.mockingbird.MockingbirdProxyMarker;
import com.lanvotro.lib.mockingbird.Value;
import com.lanvotro.lib.mockingbird.invocation.InvocationTraceMap;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class MockingbirdRecorder {
  // recording mode
  private static final int NORMAL_MODE = 0;
  private static final int RECORDING_MODE = 1;
  private static final int PLAYBACK_MODE = 2;
  private static final int TEST_MODE = 3;
  /**
   * Holds one of the four mode constants; clear resets it to NORMAL_MODE.
   */
  private int mode = NORMAL_MODE;

  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };
  static final String TIMES_MUST_BE_GREATER_THAN_ZERO = decode(toChars(""));
  static final String EXCEPTION_CANNOT_BE_NULL = decode(toChars(""));
  static final String MOCKINGBIRD_IS_NOT_IN_RECORDING_MODE = decode(toChars(""));

  private final InvocationTraceMap invocationTraceMap = new InvocationTraceMap();
  private final Set constructorExceptionsIgnoredSet = new HashSet();

  // keeps track of recorded constructor calls.
  private final ConstructorRecorder constructorRecorder = new ConstructorRecorder();

  // maps classes/objects/methods to their respective tapes
  private final MockingbirdRecorder.ClassTapeMap classMap = new MockingbirdRecorder.ClassTapeMap(null);
  private final MockingbirdRecorder.ObjectTapeMap objectMap = new MockingbirdRecorder.ObjectTapeMap(null);
  private final MockingbirdRecorder.MethodTapeMap ignoreThisAndParamMap = new MockingbirdRecorder.MethodTapeMap(null);

  // maps each object to the methods recorded on it.
  private final Map object2MethodRecordedMap = new IdentityHashMap();

  // used to save a method call that was just made.
  private MockingbirdRecorder.CallRecord callRecord;

  // when set, the next call on this class (or an instance of it) runs the original code.
  private Class classUnderTest;

  /**
   * Shared zero-length array stored in place of null arguments in the call record.
   */
  private static final Object[] EMPTY_OBJECT_ARRAY = {};

  // while non-empty, calls are treated as in normal mode
  private final Set clinitSet = new HashSet();
  /**
   * Set only by the first setNoRecordingInTapeError call after a clear; later calls keep the first
   * message.
   */
  private MockingbirdError noRecordingInTapeError;

  private MockingbirdRecorder.LeftoverErrorWrapper earilestRecordingError;

  /**
   * Class initialization in progress overrides the mode, so while clinitSet is non-empty this is
   * true and the other three queries are false.
   */
  public boolean isNormalMode() {
    return mode == NORMAL_MODE || isInClinit();
  }

  public boolean isRecordingMode() {
    return mode == RECORDING_MODE && !isInClinit();
  }

  public boolean isPlaybackMode() {
    // TEST_MODE counts as playback as well, so in that mode both isPlaybackMode and isTestMode
    // return true.
    return (mode == PLAYBACK_MODE || mode == TEST_MODE) && !isInClinit();
  }

  public boolean isTestMode() {
    return mode == TEST_MODE && !isInClinit();
  }

  /**
   * Resets every tape map, tracking set and pending record or error, and restores NORMAL_MODE, so
   * the recorder behaves like a newly built one.
   */
  public void clear() {
    classMap.clear();
    objectMap.clear();
    ignoreThisAndParamMap.clear();
    object2MethodRecordedMap.clear();

    constructorRecorder.clear();
    invocationTraceMap.clear();
    constructorExceptionsIgnoredSet.clear();
    clinitSet.clear();

    classUnderTest = null;
    mode = NORMAL_MODE;
    noRecordingInTapeError = null;
    earilestRecordingError = null;
    callRecord = null;
  }

  public boolean objectHasRecording(Object mock) {
    return objectMap.find(mock) != null;
  }

  /**
   * Returns the recorded answer, Value.DO_ORIGINAL to run the real code,
   * Value.PARAMETERS_MISMATCHED when only a mismatch was seen, or null when nothing applies. For
   * static calls, mock is the class itself, which is why classUnderTest is compared with equals
   * there and with isInstance otherwise.
   */
  public Object playback(
    boolean isStatic, Object mock, String methodSig, Object[] params
  ) {
    Object sval;
    boolean staticPlayback = isStatic;

    // check for classes under test
    if (classUnderTest == null || mock == null || (isStatic ? !classUnderTest.equals(mock) : !classUnderTest.isInstance(mock))) {
      // see if object has a recording on it
      Tape tape = (staticPlayback? classMap: objectMap).find(mock);
      // A tape can answer PARAMETERS_MISMATCHED when the method has a recording, but for other
      // arguments.
      sval = tape == null ? null : tape.playback(methodSig, params);

      // if parameters mismatched, play it back at the end.  save reference to Value.PARAMETERS_MISMATCHED
      // if no playback results are found. plays back at the end if there are no other recorded results found
      Value pmmismatch = null;
      // The mismatch is set aside so the class-level lookups below still run; it is returned only
      // if they find nothing.
      if (sval == Value.PARAMETERS_MISMATCHED) {
        pmmismatch = Value.PARAMETERS_MISMATCHED;
        sval = null;
      }

      // none found on object level, check class
      if (sval == null) {
        // Static calls key this map by the class passed as mock, instance calls by the receiver's
        // runtime class.
        tape = ignoreThisAndParamMap.find(isStatic ? mock : mock.getClass());
        sval = tape == null ? null : tape.playback(methodSig, params);

        // check superclass too
        if (sval == null && !staticPlayback) {
          // Only instance calls walk superclasses; a static call's tape lookup stops at the class
          // itself.
          sval = checkSuperclass(mock, methodSig, params);
        }
      }

      // do this at the end so we give precedence to normal recorders
      if (sval == null && pmmismatch != null) {
        // Gives recordings that match the arguments, found at any level, precedence over a
        // mismatch on the object's own tape.
        sval = pmmismatch;
      }
    } else {
      // Clearing here makes the bypass one-shot: only the first matching call after classUnderTest
      // is set runs the original code.
      classUnderTest = null;
      sval = Value.DO_ORIGINAL;
    }

    return sval;
  }

  /**
   * Walks up from the receiver's direct superclass and stops at the first class whose
   * receiver-agnostic tape answers. For example, a receiver of class C extends B tries B's tape,
   * then Object's, and returns null if neither answers.
   */
  private Object checkSuperclass(Object mock, String methodSig, Object[] params) {
    Object val = null;
    Class cls = mock.getClass().getSuperclass();

    if (cls != null) {
      while (val == null && cls != null) {
        Tape tape = ignoreThisAndParamMap.find(cls);
        val = tape == null ? null : tape.playback(methodSig, params);

        cls = cls.getSuperclass();
      }

      // mark exceptions that came from a superclass recording
      if (val instanceof ExceptionHolder) {
        ((ExceptionHolder) val).setFromSuper();
      }
    }

    return val;
  }

  /**
   * Stores the call just intercepted while recording, so the next recording step can attach its
   * return value. The single CallRecord is reused, and each call overwrites the previous one.
   */
  public void setRecordForSetReturnValue(
    boolean isStatic, Object mock, String methodSig, Object[] params
  ) {
    // These checks run only when assertions are enabled for this class; otherwise bad arguments
    // pass through unchecked.
    if (!$assertionsDisabled && (!isStatic || !(mock instanceof Class)) && mock == null) {
      throw new AssertionError(strings[8]);
    }
    if (!$assertionsDisabled && methodSig == null) {
      throw new AssertionError(strings[7]);
    }
    if (!$assertionsDisabled && methodSig.length() <= 0) {
      throw new AssertionError(strings[6]);
    }

    // Calls made on a thread whose thread group has no parent (the root group) are not recorded.
    if (Thread.currentThread().getThreadGroup().getParent() == null) {
      return;
    }

    if (callRecord == null) {
      callRecord = new MockingbirdRecorder.CallRecord(null);
    }

    // Marks the record as holding a call before its fields are overwritten with this one's.
    MockingbirdRecorder.CallRecord._access$702(callRecord, true);
    MockingbirdRecorder.CallRecord._access$302(callRecord, isStatic);
    MockingbirdRecorder.CallRecord._access$402(callRecord, mock);
    MockingbirdRecorder.CallRecord._access$502(callRecord, methodSig);
    // Null arguments become the shared empty array, so the record's params are never null.
    MockingbirdRecorder.CallRecord._access$602(callRecord, params == null ? EMPTY_OBJECT_ARRAY : params);
  }

  /**
   * Returns null when no outcome is queued for the constructor; a recorded exception is rethrown
   * from Value.get.
   */
  public Object playback(Constructor ctor) throws Throwable {
    ConstructorRecorder.Value ctorPlaybackValue = constructorRecorder.playback(ctor);
    return ctorPlaybackValue == null ? null : ctorPlaybackValue.get();
  }

  public void setNoRecordingInTapeError(String tapeName, boolean isStream) {
    if (noRecordingInTapeError == null) {
      noRecordingInTapeError = new TestException(getNoRecordingMessage(tapeName, isStream));
    }
  }
  
  /**
   * Builds the message from the tape name between fixed pieces, appending one more fixed piece
   * only for streams.
   */
  private static String getNoRecordingMessage(String tapeName, boolean isStream) {
    StringBuffer sb = new StringBuffer(strings[15]);
    sb.append(tapeName).append(strings[16]);
    if (isStream) {
      sb.append(strings[14]);
    }
    return sb.toString();
  }

  /**
   * Returns the first interface that is not MockingbirdProxyMarker, or cls itself if it has no
   * other. For example, a proxy whose interfaces are MockingbirdProxyMarker then List yields List.
   */
  public static Class findTrueInterface(Class cls) {
    Class[] ifaces = cls.getInterfaces();
    Class result = cls;

    for (int i = 0; i < ifaces.length; ++i) {
      if (!MockingbirdProxyMarker.class.equals(ifaces[i])) {
        result = ifaces[i];
        break;
      }
    }

    return result;
  }

  public boolean isInClinit() {
    // True while at least one entry is in clinitSet, which the mode queries use to force normal
    // mode.
    return clinitSet.size() > 0;
  }

  private static String decode(final char[] chars) {
    for (int i = 0, len = chars.length; i < len; ++i) {
      chars[i] ^= switch (i % 5) { case 3 -> 46; case 1 -> 7; case 2 -> 7; case 0 -> 15; default -> 88; };
    }
    return new String(chars).intern();
  }
  private static char[] toChars(final String str) {
    final char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 88;
    return chars;
  }
  /**
   * Read by the assertion checks in setRecordForSetReturnValue; true when assertions are disabled
   * for this class.
   */
  static final boolean $assertionsDisabled = !MockingbirdRecorder.class.desiredAssertionStatus();
  private static final String CLASSES_TO_SKIP_IN_TRACE[];
  private static final String MOCKINGBIRD_NAME;

  static {
    CLASSES_TO_SKIP_IN_TRACE = (new String[] {
                                decode(toChars("")), decode(toChars("")), decode(toChars(""))
                                });
    // Holds the fully qualified name of the Mockingbird class.
    MOCKINGBIRD_NAME = Mockingbird.class.getName();
  }

  /**
   * Looks up tapes by key: subclasses supply the backing map and may change how a key resolves to
   * a tape.
   */
  abstract static class TapeMap
  {

      public Tape find(Object mock)
      {
          // A null key, or a missing or empty map, yields null without calling findTape.
          return mock != null && getMap() != null && getMap().size() != 0 ? findTape(mock) : null;
      }

      protected Tape findTape(Object mock)
      {
          return (Tape)getMap().get(mock);
      }

      protected abstract Map getMap();

      public void clear()
      {
          if(getMap() != null)
              getMap().clear();
      }

      private TapeMap()
      {
      }

      TapeMap(MockingbirdRecorder$1 ignored)
      {
          this();
      }

  }

  /**
   * The tapes of static calls, by class.
   */
  static class ClassTapeMap extends MockingbirdRecorder.TapeMap {
      private final Map classToTapeMap = new HashMap();

      ClassTapeMap(MockingbirdRecorder$1 ignored) {
          super(ignored);
      }

      @Override
      protected Map getMap() {
          return classToTapeMap;
      }
  }

  /**
   * The tapes that answer a method for any object of a class and any arguments, by class.
   */
  static class MethodTapeMap extends MockingbirdRecorder.TapeMap {
      private final Map classToTapeMap = new HashMap();

      MethodTapeMap(MockingbirdRecorder$1 ignored) {
          super(ignored);
      }

      @Override
      protected Map getMap() {
          return classToTapeMap;
      }
  }

  /**
   * Two-level lookup: the receiver's runtime class selects an IdentityHashMap, and the receiver
   * object itself selects its tape there. Equal but distinct objects therefore keep separate
   * tapes.
   */
  static class ObjectTapeMap extends MockingbirdRecorder.TapeMap {
      static final boolean $assertionsDisabled;

      static {
          boolean flag = !MockingbirdRecorder.class.desiredAssertionStatus();
          $assertionsDisabled = flag;
      }

      private ObjectTapeMap() {
          super(null);
          classToObjectMap = new IdentityHashMap();
      }

      ObjectTapeMap(MockingbirdRecorder$1 ignored) {
          this();
      }

      protected Map getMap() {
          return classToObjectMap;
      }

      protected Tape findTape(Object mock) {
          Tape tape = null;
          Class cls = mock.getClass();
          // Holds one inner map per class; a class with no entry or an empty inner map yields
          // null.
          IdentityHashMap classMap = (IdentityHashMap) classToObjectMap.get(cls);
          if (classMap != null && classMap.size() != 0) {
              tape = (Tape) classMap.get(mock);
          }
          return tape;
      }

      private static String decode(final char[] chars) {
          for (int i = 0, len = chars.length; i < len; ++i) {
              chars[i] ^= switch (i % 5) { case 0 -> 87; case 1 -> 15; case 2 -> 104; case 3 -> 66; default -> 6; };
          }
          return new String(chars).intern();
      }

      private static char[] toChars(final String str) {
          final char[] chars = str.toCharArray();
          if (chars.length < 2) chars[0] ^= 6;
          return chars;
      }

      private final Map classToObjectMap;
      private static final String text = decode(toChars(""));
  }

  /**
   * The call that was just made while recording, whose return value the next recording step sets.
   * The recorder fills it through the static accessors.
   */
  static class CallRecord {
      private boolean isStatic;
      private Object mock;
      private String methodSig;
      private Object[] params;
      /**
       * Set to true by _access$702 when setRecordForSetReturnValue stores a call, before the other
       * fields are overwritten.
       */
      private boolean isSet;

      CallRecord(MockingbirdRecorder$1 ignored) {
      }

      /**
       * Sets whether the record holds a call.
       */
      static boolean _access$702(MockingbirdRecorder.CallRecord record, boolean value) {
          record.isSet = value;
          return value;
      }

      /**
       * Sets whether the call is static.
       */
      static boolean _access$302(MockingbirdRecorder.CallRecord record, boolean value) {
          record.isStatic = value;
          return value;
      }

      /**
       * Sets the called class (static call) or object.
       */
      static Object _access$402(MockingbirdRecorder.CallRecord record, Object value) {
          record.mock = value;
          return value;
      }

      /**
       * Sets the called method's signature.
       */
      static String _access$502(MockingbirdRecorder.CallRecord record, String value) {
          record.methodSig = value;
          return value;
      }

      /**
       * Sets the call's arguments.
       */
      static Object[] _access$602(MockingbirdRecorder.CallRecord record, Object[] value) {
          record.params = value;
          return value;
      }
  }

  /**
   * The earliest error of a recording that was left over when the recording ended, kept to be
   * reported.
   */
  static class LeftoverErrorWrapper {
      private final Throwable error;

      /**
       * Wraps the error; the recorder keeps at most one wrapper at a time, and clear drops it.
       */
      LeftoverErrorWrapper(Throwable error) {
          this.error = error;
      }

      /**
       * Returns the error.
       *
       * @return the error
       */
      Throwable getError() {
          return error;
      }
  }
}
