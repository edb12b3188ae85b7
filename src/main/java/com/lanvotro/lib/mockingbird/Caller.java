/*
 * Routes intercepted calls either to Mockingbird's recording and playback or to the real method or
 * constructor. `invoke` swaps the member while verification mode is on and sends constructors to
 * `Mockingbird.dub` or real construction. For methods it runs the `intercept` hook in normal mode,
 * then asks `checkMockingbird` for system, proxy or native calls, and otherwise runs the method or
 * hands `Thread` starts to `ThreadController`. The static `check` entry resolves classes from
 * internal names and a descriptor before the same lookup. Entry points call `kill()` first, and
 * static state (the killer, the verification map, cached reflection lookups) is shared by all
 * callers.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.common.asm.GettersAndSetters;
import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.util.Utility;
import com.lanvotro.lib.interceptor.Interceptor;
import com.lanvotro.lib.mockingbird.invocation.CallRecord;
import com.lanvotro.lib.mockingbird.invocation.InvocationHandler;
import com.lanvotro.lib.mockingbird.invocation.Invoke;
import com.lanvotro.lib.mockingbird.invocation.SkipNoOpCall;
import com.lanvotro.lib.mockingbird.invocation.SyntheticConstructorCache;
import com.lanvotro.lib.mockingbird.invocation.VerificationMode;
import com.lanvotro.lib.mockingbird.java.util.ThreadController;
import com.lanvotro.lib.mockingbird.tape.ExceptionHolder;
import com.lanvotro.lib.mockingbird.tape.MockingbirdRecorder;
import org.objectweb.asm.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can override `intercept` and `callConstructor`; here `intercept` never answers and
 * `callConstructor` just runs the constructor reflectively.
 */
public class Caller implements InvocationHandler {
    /**
     * Optional hook; when set, `kill()` invokes it on each entry unless the thread is inside class
     * initialization.
     */
    private static ThreadKiller killer;

    /**
     * Decoded once when the class loads; entries are used by index as signatures and method names
     * in the comparisons below.
     */
    private static final String[] encodedStrings =
            new String[]{decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
            };

    /**
     * Shared lookup used by `isGetterOrSetter` to ask, per class name, whether a signature is a
     * getter or setter.
     */
    private static final GettersAndSetters gettersAndSetters = GettersAndSetters.getInstance();

    /**
     * Returns null to let the original call run; a `Value` replaces the call's result. A null
     * `owner` marks an instance call, so `objType` stays null and `checkMockingbird` treats the
     * call as non-static.
     */
    public static Value check(String owner, Object obj, String signature, Object[] args,
                              ClassLoader loader) throws Throwable {
        // Threads whose group has no parent, the root group, skip all mocking and always get null.
        if (Thread.currentThread().getThreadGroup().getParent() != null) {
            kill();
            if (!Mockingbird.isInNormalMode()) {
                Class objType = owner == null ? null : ClassCache.getClassFromInternalName(owner, loader, false);
                // The return type is the descriptor text after the last ')', e.g.
                // "(ILjava/lang/String;)Z" gives "Z".
                int lastParen = signature.lastIndexOf(')');
                String returnType = signature.substring(lastParen + 1);
                Value result =
                        checkMockingbird(objType, signature, obj, args, ClassCache.getClassFromInternalName(
                                returnType, loader, true));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Inside class initialization the killer is not called. If it throws `ThreadDeath`, the
     * recorder is cleared before the error propagates.
     */
    private static void kill() {
        if (killer != null) {
            if (Mockingbird.isInClinit()) {
                return;
            }
            try {
                killer.kill();
            } catch (ThreadDeath e) {
                Mockingbird.clearRecorder();
                throw e;
            }
        }
    }

    /**
     * Public overload with `isNative` false, so a null playback result falls through to the proxy
     * and recording checks instead of returning at once.
     */
    public static Value checkMockingbird(Class objType, String signature, Object obj,
                                         Object[] args, Class returnType) throws Throwable {
        return checkMockingbird(objType, signature, obj, args, returnType, false);
    }

    // Answers the call from the recording or the tape; null lets the original method run.
    private static Value checkMockingbird(Class objType, String signature, Object obj,
                                          Object[] args, Class returnType, boolean isNative)
            throws Throwable {
        if (Thread.currentThread().getThreadGroup().getParent() == null) {
            return null;
        }
        kill();
        Value result = null;
        // A non-null class means a static call; the class is then the target passed to
        // Mockingbird, otherwise the receiver object is.
        boolean is_static = (objType != null);

        if (Mockingbird.isInRecordingMode()) {
            // while recording, register the call and answer with the return type's default value
            Mockingbird.setRecordForSetReturnValue(is_static, is_static ? objType : obj, signature, args);
            return new Value(DefaultValueMap.getDefaultValue(returnType));
        } else if (Mockingbird.isInPlaybackMode()) {
            // if we are playing back a test, then try to play back the test
            result = playback(objType, signature, obj, args, returnType);
            // `DO_ORIGINAL` is translated to null so the caller runs the real method.
            if (Value.DO_ORIGINAL == result) {
                return null;
            }
            // A parameter mismatch falls through to error reporting like a missing answer. A real
            // answer returns at once, and a null answer for a native method returns null before
            // the proxy checks.
            if (result != Value.PARAMETERS_MISMATCHED) {
                if (result != null) {
                    return result;
                } else if (isNative) {
                    return null;
                }
            }

            boolean isMockingbirdProxy = MockingbirdProxy.isBlankObject(obj)
                    || MockingbirdProxy.isMockingbirdProxy(obj);

            // Only proxies, blank objects and objects that have a recording reach the no-recording
            // error path; other objects fall through to thread control.
            if (obj != null && (isMockingbirdProxy || Mockingbird.objectHasRecording(obj))) {
                Class objClass = obj.getClass();

                // `Value.NULL` is returned only when the signature ends with the decoded string at
                // index 2; otherwise null lets the original run.
                if (SkipNoOpCall.skipCheck(obj, signature)) {
                    return signature.endsWith(encodedStrings[2]) ? Value.NULL : null;
                }

                // construct an error message for a failure
                boolean isSubclassProxy = MockingbirdSubclassProxyMarker.class.isAssignableFrom(objClass);
                // The reported class is the one the user knows: the superclass for subclass
                // proxies, the true interface for JDK proxies.
                if (isSubclassProxy) {
                    objClass = objClass.getSuperclass();
                } else if (Proxy.isProxyClass(objClass)) {
                    objClass = MockingbirdRecorder.findTrueInterface(objClass);
                }

                if (isSubclassProxy && isToStringMethod(signature)) {
                    // subclass proxies answer toString from the proxied class name
                    return new Value(Utils.computeToString(objClass.getName(), obj));
                }

                // The missing-tape error is recorded only for classes whose names allow method
                // interceptors.
                if (Interceptor.isMethodInterceptorsAllowed(objClass.getName())) {
                    Mockingbird.setNoRecordingInTapeError(objClass.getName() + ""
                            + Utils.getPrettySignature(signature), isMockingbirdProxy);
                }
            }
        }
        if (!ThreadController.CONTROL_ON) {
            return null;
        }
        if (obj instanceof Thread) {
            // The whole signature must equal the decoded string at index 1; a match hands the
            // `Thread` to `ThreadController` and answers `Value.NULL` instead of running it.
            if (encodedStrings[1].equals(signature)) {
                Thread thread = (Thread) obj;
                ThreadController.start(thread);
                return Value.NULL;
            }
        }
        return null;
    }

    /**
     * `void` always yields null. A null value is rejected only for primitive targets, and
     * primitives go through `Utils.convertPrimitive`. Any other value must already be an instance,
     * e.g. an `Integer` for `String.class` throws `TypeMismatchedError(String.class,
     * Integer.class)`.
     */
    static public Object convertValue(Class c, Object objToConvert) throws TypeMismatchedError {
        if (void.class.equals(c)) {
            return null;
        }
        if (Utils.isNull(objToConvert)) {
            if (c.isPrimitive()) {
                throw new TypeMismatchedError(encodedStrings[0]+ ClassName.get(c).getName() + "");
            }
            return null;
        }
        if (c.isPrimitive()) {
            return Utils.convertPrimitive(c, objToConvert);
        }
        if (!c.isInstance(objToConvert)) {
            throw new TypeMismatchedError(c, objToConvert.getClass());
        }
        return objToConvert;
    }

    /**
     * The two `Throwable` stack-trace methods always count. Otherwise the class is the receiver's
     * runtime class, or the declaring class when the method is final or there is no receiver. The
     * call counts when that class's loader is the bootstrap loader (null) or the system loader.
     */
    private static boolean isSystemCall(Object target, Method method) {
        if (method.equals(getSetStackTraceMethod())
                || method.equals(getGetStackTraceMethod())) {
            return true;
        }
        Class targetClass = target != null && !Modifier.isFinal(method.getModifiers())
                ? target.getClass() : method.getDeclaringClass();
        ClassLoader classLoader = targetClass.getClassLoader();
        return classLoader == null || classLoader == ClassLoader.getSystemClassLoader();
    }

    /**
     * Typed as `Object` so a failed lookup caches a plain `Object` that never equals a `Method`,
     * and the lookup is not repeated.
     */
    private static Object GET_STACK_TRACE = null;

    private static Object getGetStackTraceMethod() {
        if (GET_STACK_TRACE == null) {
            try {
                GET_STACK_TRACE = Throwable.class.getDeclaredMethod(encodedStrings[4]);
            } catch (Exception e) {
                GET_STACK_TRACE = new Object();
            }
        }
        return GET_STACK_TRACE;
    }

    /**
     * Unlike the getter cache, a failed lookup leaves null, so the lookup is tried again on the
     * next call.
     */
    private static Object SET_STACK_TRACE = null;

    private static Object getSetStackTraceMethod() {
        if (SET_STACK_TRACE == null) {
            try {
                SET_STACK_TRACE = Throwable.class.getDeclaredMethod(encodedStrings[3], StackTraceElement[].class);
            } catch (Exception e) {
            }
        }
        return SET_STACK_TRACE;
    }

    /**
     * Any `Throwable` during the lookup stores a fallback value, so later calls skip the lookup.
     */
    private static String TO_STRING_SIGNATURE = null;
    public static boolean isToStringMethod(String signature) {
        if (TO_STRING_SIGNATURE == null) {
            try {
                TO_STRING_SIGNATURE =  MethodCache.getSignature(Object.class.getMethod(encodedStrings[7]));
            } catch (Throwable e) {
                TO_STRING_SIGNATURE = "";
            }
        }
        return TO_STRING_SIGNATURE.equals(signature);
    }

    /**
     * An `ExceptionHolder` result is passed to `Utils.handleExceptions` together with the method's
     * declared exceptions. Other real answers are converted to the return type. Null and
     * `PARAMETERS_MISMATCHED` are returned as they are, except that blank objects get
     * `DO_ORIGINAL` for getters and setters.
     */
    private static Value playback(Class objType, String signature, Object obj, Object[] args,
                                  Class returnType) throws Throwable {
        boolean is_static = (objType != null);
        Object result = Mockingbird.playback(is_static, is_static ? objType : obj, signature, args);

        if (Value.DO_ORIGINAL == result) {
            return Value.DO_ORIGINAL;
        }

        if (result != null && result != Value.PARAMETERS_MISMATCHED) {
            if (result instanceof ExceptionHolder) {
                Utils.handleExceptions(result, Utils.getExceptions(is_static, is_static ? objType : obj, signature),
                        signature);
            } else {
                return new Value(convertValue(returnType, result));
            }
        }
        if (!is_static && obj != null && MockingbirdProxy.isBlankObject(obj) && isGetterOrSetter(obj.getClass(), signature)) {
            // blank objects run their real getters and setters
            return Value.DO_ORIGINAL;
        } else {
            return (Value) result;
        }
    }

    /**
     * Walks up the superclass chain after unwrapping a subclass proxy and stops before `Object`.
     * For B extends A extends `Object`, B and then A are checked, and the walk ends because A's
     * superclass is `Object`. An interface has a null superclass, which returns false on the next
     * step.
     */
    private static boolean isGetterOrSetter(Class objClass, String signature) {
        if (objClass == null) {
            return false;
        }
        if (MockingbirdSubclassProxyMarker.class.isAssignableFrom(objClass)) {
            objClass = objClass.getSuperclass();
        }
        String classname = objClass.getName();
        boolean nogs = gettersAndSetters.isGetter(classname, signature) || gettersAndSetters.isSetter(classname, signature);
        Class superclass = objClass.getSuperclass();
        if (nogs) {
            return true;
        }
        if (Object.class.equals(superclass)) {
            return false;
        }
        return isGetterOrSetter(superclass, signature);
    }

    /**
     * Order matters: `stopThread` first, then the verification swap, then the constructor branch.
     * A null receiver on an instance method throws `NullPointerException`. Inside class
     * initialization all mocking is skipped and the method runs directly.
     */
    @Override
    public Object invoke(Member member, Object obj, Object[] args, String owner, String name,
                         String signature) throws Throwable {
        if (member == null) {
            throw new MockingbirdError(encodedStrings[5]);
        }
        stopThread();

        member = switchMember(owner, member);

        if (member instanceof Constructor) {
            return invokeConstructor(member, args, owner, name, signature);
        }
        Method method = (Method) member;
        Value result = null;

        boolean is_static = Modifier.isStatic(method.getModifiers());
        checkNPE(obj, is_static);
        method.setAccessible(true);
        if (!Mockingbird.isInClinit()) {
            boolean isMockingbirdProxy = MockingbirdProxy.isMockingbirdProxy(obj);
            // The `intercept` hook is used only in normal mode, for non-proxy receivers, and not
            // for a thread start that `ThreadController` will take over.
            if (!isMockingbirdProxy && Mockingbird.isInNormalMode() && !turnOnThreadControl(obj, method)) {
                result = intercept(method, obj, args, owner, name, signature);
            }
            if (result == null) {
                boolean isNative = Modifier.isNative(method.getModifiers());
                if (isSystemCall(obj, method) || isMockingbirdProxy || isNative) {
                    // `checkMockingbird` and playback always get a non-null argument array.
                    args = args == null ? DefaultValueMap.EMPTY_OBJECT_ARRAY : args;
                    // The signature comes from the resolved `Method`, which may differ from the
                    // caller's after `switchMember`.
                    String signatureStr = MethodCache.getSignature(method);
                    result = checkMockingbird(is_static ? method.getDeclaringClass() : null, signatureStr,
                            obj, args, method.getReturnType(), isNative);
                }
            }
        }
        if (result != null) {
            return result.getValue();
        }
        return checkThreadStart(obj, args, name, signature, method);
    }

    /**
     * Unwraps `InvocationTargetException` so the caller sees the exception the constructor itself
     * threw.
     */
    protected Object callConstructor(Constructor constructor, Object[] args, String owner,
                                     String name, String desc) throws Throwable {
        try {
            Utility.setAccessible(constructor);
            return constructor.newInstance(args);
        } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
        }
    }

    /**
     * Returning null means not intercepted, and the normal Mockingbird checks then run.
     */
    protected Value intercept(Method method, Object obj, Object[] args, String owner, String name,
                              String signature) throws Throwable {
        return null;
    }

    /**
     * Final step when nothing answered: either a controlled thread start answered with
     * `Value.NULL`, or the real call through `Invoke.execute`.
     */
    private Object checkThreadStart(Object obj, Object[] args, String name, String signature,
                                    Method m) throws Throwable {
        if (turnOnThreadControl(obj, m)) {
            ThreadController.start((Thread) obj);
            return Value.NULL;
        }
        return Invoke.execute(m, obj, args);
    }

    /**
     * Matches a no-argument void method on a `Thread` whose name equals the decoded string at
     * index 6, only while thread control is on and outside class initialization.
     */
    public static boolean turnOnThreadControl(Object obj, Method m) {
        return ThreadController.CONTROL_ON && !Mockingbird.isInClinit() && (obj instanceof Thread)
                && encodedStrings[6].equals(m.getName()) && m.getParameterTypes().length == 0
                && void.class.equals(m.getReturnType());
    }

    private void checkNPE(Object obj, boolean is_static) {
        if (obj == null && !is_static) {
            throw new NullPointerException();
        }
    }

    /**
     * Outside class initialization `Mockingbird.dub` may supply the object. Synthetic constructors
     * first drop their extra parameter; a null from `dub` means the real constructor runs.
     */
    private Object invokeConstructor(Member member, Object[] args, String owner, String name,
                                     String signature) throws Throwable, MockingbirdError {
        Constructor c = (Constructor) member;
        Utility.setAccessible(c);

        if (!Mockingbird.isInClinit()) {
            Object object = Mockingbird.dub(MethodCache.removeExtraParamFromSyntheticConstructor(c,
                    SyntheticConstructorCache.isSynthetic(c.getDeclaringClass(), signature)));
            if (object != null) {
                return object;
            }
        }
        return callConstructor(c, args, owner, name, signature);
    }

    @Override
    public void recordCall(CallRecord record, boolean orig) {
    }

    @Override
    public void stopThread() {
        kill();
    }

    /**
     * Only active in verification mode; the target class's internal name selects the registered
     * member, and a null switch keeps the original.
     */
    private Member switchMember(String owner, Member member) {
        if (!VerificationMode.isOn()) {
            return member;
        }
        VerificationMode.VerificationMember verificationMember =
                (VerificationMode.VerificationMember) verificationMemberMap.get(owner);
        if (verificationMember != null) {
            Member switchMember = verificationMember.switchMember(member);
            if (switchMember != null) {
                return switchMember;
            }
        }
        return member;
    }

    /**
     * Keyed by internal class name, such as "java/util/List" from `Type.getInternalName`, matching
     * the `owner` strings passed to `invoke`.
     */
    private static final Map verificationMemberMap = new HashMap();

    public static void registerVerificationMember(VerificationMode.VerificationMember member) {
        verificationMemberMap.put(Type.getInternalName(member.getTargetClass()), member);
    }

    /**
     * Decodes the characters in place by xor with a key that repeats every five characters.
     **/
    private static String decodeString(char[] cc) {
        int k = 0;
        int l = cc.length;
        // `k` is incremented inside the switch, so each case writes `cc[k - 1]`; for `k` = 0, case
        // 0 runs and index 0 is updated.
        while (l > k) {
            char c = cc[k];
            switch (k++ % 5) {
                case 0:
                    cc[k - 1] = (char) (c ^ 12);
                    break;
                case 1:
                    cc[k - 1] = (char) (c ^ 55);
                    break;
                case 2:
                    cc[k - 1] = (char) (c ^ 61);
                    break;
                case 3:
                    cc[k - 1] = (char) (c ^ 85);
                    break;
                case 4:
                    cc[k - 1] = (char) (c ^ 25);
                    break;
            }
        }
        // Interned, so equal decoded strings share one instance.
        return new String(cc).intern();
    }

    /**
     * Returns a fresh array from `toCharArray`, which `decodeString` then overwrites in place.
     */
    private static char[] toXorChars(String s) {
        // a single character gets an extra xor
        char[] chars = s.toCharArray();
        // For a one-character string, index 0 is xored with 25 here and again by `decodeString`'s
        // case 0 key.
        if (chars.length < 2) {
            chars[0] ^= 25;
        }
        return chars;
    }

    /**
     * An implementation may throw `ThreadDeath`; `kill()` clears the recorder before letting it
     * propagate.
     */
    public interface ThreadKiller {
        void kill();
    }
}
