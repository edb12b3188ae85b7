package com.lanvotro.common.util;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection helpers of the test library.
 */
public final class Utility {
    private Utility() {
    }

    /**
     * Makes a member accessible to reflection, whatever its modifiers.
     *
     * @param member the field, method or constructor
     * @return true when it is accessible now
     */
    public static boolean setAccessible(AccessibleObject member) {
        // Failing calls throw runtime exceptions, SecurityException or
        // InaccessibleObjectException; either one returns false here.
        try {
            member.setAccessible(true);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
