package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.asm.AsmUtil;
import com.lanvotro.lib.mockingbird.Mockingbird;
import com.lanvotro.lib.mockingbird.MockingbirdSubclassProxyMarker;
import com.lanvotro.lib.mockingbird.Utils;
import com.lanvotro.lib.mockingbird.Value;

import org.objectweb.asm.Type;

/**
 * The types and methods that the instrumenter's generated code refers to.
 */
interface AsmMockingbirdConstants {
    /**
     * The class of the static wrapper methods (primitive to object) and helpers of generated code.
     */
    Type MOCKINGBIRD_UTILITY_CLASS_TYPE = Type.getType(Utils.class);

    /**
     * The type of the values that the caller checks return.
     */
    Type RETURN_VALUE_TYPE = Type.getType(Value.class);

    /**
     * The type of java.lang.Throwable.
     */
    Type THROWABLE_TYPE = Type.getType(Throwable.class);

    /**
     * The marker interface of generated subclass proxies.
     */
    Type MOCKINGBIRD_SUBCLASS_PROXY_CLASS_TYPE = Type.getType(MockingbirdSubclassProxyMarker.class);

    /**
     * Mockingbird.isInNormalMode(): whether calls run unrecorded.
     */
    AsmUtil.MethodDescription IS_IN_NORMAL_MODE =
        new AsmUtil.MethodDescription(Mockingbird.class, "isInNormalMode", new Class[0], boolean.class);

    /**
     * Utils.getDefaultValue(String): the default value of the type of that internal name.
     */
    AsmUtil.MethodDescription GET_DEFAULT_VALUE =
        new AsmUtil.MethodDescription(Utils.class, "getDefaultValue", new Class[] {String.class}, Object.class);

    /**
     * Throwable.fillInStackTrace().
     */
    AsmUtil.MethodDescription FILL_STACK_TRACE =
        new AsmUtil.MethodDescription(Throwable.class, "fillInStackTrace", new Class[0], Throwable.class, false);

    /**
     * Throwable.getStackTrace().
     */
    AsmUtil.MethodDescription GET_STACK_TRACE =
        new AsmUtil.MethodDescription(Throwable.class, "getStackTrace", new Class[0], StackTraceElement[].class, false);

    /**
     * Throwable.setStackTrace(StackTraceElement[]).
     */
    AsmUtil.MethodDescription SET_STACK_TRACE = new AsmUtil.MethodDescription(Throwable.class, "setStackTrace",
        new Class[] {StackTraceElement[].class}, void.class, false);
}
