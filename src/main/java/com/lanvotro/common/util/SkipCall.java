package com.lanvotro.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Calls that a mock object may skip without a recording: methods, by name, of given classes that
 * do nothing the test could observe (logging and the like).
 */
public interface SkipCall {
    /**
     * The logging methods of java.util.logging.Logger.
     */
    SkipCall LOGGER = new SkipCall() {
        // Only Logger itself is listed, not its subclasses.
        private final Class[] classes = {Logger.class};
        // Methods are matched by name alone, so every overload, e.g. each log(...), can be
        // skipped.
        private final Set methodNames = new HashSet(Arrays.asList("log", "logp", "logrb", "severe", "warning",
            "info", "config", "fine", "finer", "finest", "entering", "exiting", "throwing"));

        @Override
        public Class[] getSupportedClasses() {
            return classes;
        }

        @Override
        public Set getSupportedMethodNames() {
            return methodNames;
        }
    };

    /**
     * Returns the classes whose methods may be skipped.
     *
     * @return the classes
     */
    Class[] getSupportedClasses();

    /**
     * Returns the names of the methods that may be skipped.
     *
     * @return the method names
     */
    Set getSupportedMethodNames();
}
