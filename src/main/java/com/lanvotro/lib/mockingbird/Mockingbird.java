/*
 * Static entry point that sends mode queries, playback and recording requests to a
 * MockingbirdRecorder kept per thread in a ThreadLocal, so each thread has its own recording
 * state. Any delegating method creates that thread's recorder on first use through getRecorder,
 * while clearRecorder resets a recorder only if one already exists. The static block must have run
 * before any call, since it creates the ThreadLocal, installs a Caller as the InvocationHandler
 * and sets the starting clinit state. Unlike the recorders, the handler and clinit state are
 * static fields shared by all threads.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.lib.mockingbird.invocation.InvocationHandler;
import com.lanvotro.lib.mockingbird.tape.MockingbirdRecorder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.util.HashSet;
import java.util.Set;

public abstract class Mockingbird {
    /**
     * Each state carries only a name, which its toString returns. Static initializers run in
     * textual order, so these are assigned before the static block below copies one into
     * clinitState.
     */
    public static final MockingbirdClinitState CLINIT_ALWAYS_THROWS = new MockingbirdClinitState(decode(toXorChars("")), null), CLINIT_THROWS_SUPPRESSED = new MockingbirdClinitState(decode(toXorChars("")), null), CLINIT_THROWS_SUPPRESSED_AND_INTERCEPT = new MockingbirdClinitState(decode(toXorChars("")), null);
    /**
     * Each entry is decoded once during class initialization, and decode interns every result.
     */
    private static final String encodedStrings[] = { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
    private static final Set clinitCanThrowSet = new HashSet();
    private static MockingbirdClinitState clinitState;
    private static InvocationHandler invocationHandler;
    private static boolean topLevel;
    private static Set cutClinitException;
    private static final Object EMPTY_OBJECT_ARRAY[] = new Object[0];
    static final boolean $assertionsDisabled = false;
    /**
     * Holds the current thread's MockingbirdRecorder. It is created in the static block, so every
     * accessor depends on class initialization having finished.
     */
    private static ThreadLocal threadLocal;
    private static Member lastCall;

    /**
     * Returns the recorder's playback for the constructor only in playback mode. In any other mode
     * it returns null, although the mode check itself may create the thread's recorder.
     */
    public static Object dub(Constructor constructor) throws Throwable
    {
        if(isInPlaybackMode())
            return getRecorder().playback(constructor);
        else
            return null;
    }

    public static InvocationHandler getInvocationHandler() {
        return invocationHandler;
    }

    public static Object getProxyObject(Class clazz) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, IOException, ClassNotFoundException {
        return getProxyObject(clazz, false);
    }

    /**
     * The flag is passed unchanged to MockingbirdProxy.getObject; the one-argument overload always
     * passes false.
     */
    public static Object getProxyObject(Class clazz, boolean flag) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, IOException, ClassNotFoundException {
        return MockingbirdProxy.getObject(clazz, flag);
    }

    public static boolean isInNormalMode() {
        // The shared handler is told to stop before the mode is read, so this query has a side
        // effect that the other mode checks lack.
        invocationHandler.stopThread();
        return getRecorder().isNormalMode();
    }

    public static boolean isInPlaybackMode() {
        return getRecorder().isPlaybackMode();
    }

    public static boolean isInRecordingMode() {
        return getRecorder().isRecordingMode();
    }

    public static boolean isInTestMode() {
        return getRecorder().isTestMode();
    }

    public static boolean objectHasRecording(Object obj) {
        return getRecorder().objectHasRecording(obj);
    }

    public static boolean isInClinit() {
        return getRecorder().isInClinit();
    }

    public static void setNoRecordingInTapeError(String s, boolean flag) {
        getRecorder().setNoRecordingInTapeError(s, flag);
    }

    private Mockingbird() {
    }

    private static MockingbirdRecorder getRecorder() {
        // The first call on a thread stores a new recorder, and later calls on that thread return
        // the same instance. No locking is needed because a ThreadLocal value is only seen by its
        // own thread.
        MockingbirdRecorder recorder = (MockingbirdRecorder)threadLocal.get();
        if(recorder == null) {
            recorder = new MockingbirdRecorder();
            threadLocal.set(recorder);
        }
        return recorder;
    }

    public static void clearRecorder() {
        // Reads the ThreadLocal directly rather than through getRecorder, so clearing a thread
        // that never used Mockingbird does not create a recorder. After clear, the recorder object
        // stays in place for reuse.
        MockingbirdRecorder recorder = (MockingbirdRecorder)threadLocal.get();
        if(recorder != null)
            try {
                recorder.clear();
                return;
            }
            catch(NullPointerException e) {
                throw e;
            }
    }

    /**
     * Package-level bridge that hands a set-return-value request for the given target and
     * signature to this thread's recorder.
     */
    static void setRecordForSetReturnValue(boolean isStatic, Object target, String signature, Object args[]) {
        getRecorder().setRecordForSetReturnValue(isStatic, target, signature, args);
    }

    /**
     * Package-level bridge; the playback result comes from this thread's recorder, keyed by static
     * flag, target, signature and arguments.
     */
    static Object playback(boolean isStatic, Object target, String signature, Object args[]) {
        return getRecorder().playback(isStatic, target, signature, args);
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then returns the
     * interned string. For example, index 7 gives 7 % 5 = 2, which selects key 28. The array
     * passed in is overwritten, and applying the same XOR twice restores the input.
     */
    private static String decode(char chars[]) {
        int length = chars.length;
        for(int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch(i % 5) {
            case 0:
                key = 112;
                break;

            case 1:
                key = 84;
                break;

            case 2:
                key = 28;
                break;

            case 3:
                key = 104;
                break;

            default:
                key = 105;
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * A string shorter than two chars has its first char pre-XORed with 105, the same value as
     * decode's default key. Longer strings come back as their plain char array.
     */
    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length < 2) {
            int i = 0;
            chars[i] ^= 105;
        }
        return chars;
    }

    static  {
        // Starts in the suppressed-and-intercept state and with the top-level flag set.
        clinitState = CLINIT_THROWS_SUPPRESSED_AND_INTERCEPT;
        invocationHandler = new Caller();
        topLevel = true;
        lastCall = null;
        cutClinitException = new HashSet();
        // Created last, yet before any recorder access can happen from outside this class.
        threadLocal = new ThreadLocal();
    }
}
