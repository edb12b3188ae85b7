package com.lanvotro.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Logging calls, named by class (internal name) and method name, that a mock object may skip
 * without a recording. The classes are named rather than referenced, so a logging library that
 * is absent costs nothing.
 */
public final class SkipLoggingCall {
    /**
     * The skippable logging calls: the platform's android.util.Log.
     */
    public static final SkipLoggingCall[] classes = {
        new SkipLoggingCall(Collections.singletonList("android/util/Log"),
            Arrays.asList("v", "d", "i", "w", "e", "wtf", "println")),
    };

    /**
     * Any listed method of any listed class can be skipped. Class names use slashes, the way
     * bytecode names them.
     */
    private final Collection classNames;
    private final Collection methodNames;

    /**
     * Private, so the entries of the classes array are the only instances.
     */
    private SkipLoggingCall(Collection classNames, Collection methodNames) {
        this.classNames = classNames;
        this.methodNames = methodNames;
    }

    /**
     * Returns the internal names of the logging classes.
     *
     * @return the class names
     */
    public Collection getSupportedClassNames() {
        return classNames;
    }

    /**
     * Returns the names of the logging methods.
     *
     * @return the method names
     */
    public Collection getSupportedMethodNames() {
        return methodNames;
    }
}
