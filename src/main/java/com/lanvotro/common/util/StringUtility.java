package com.lanvotro.common.util;

import java.util.Collection;

/**
 * String helpers of the test library.
 */
public final class StringUtility {
    /**
     * The trailing dot keeps a package such as "com.lanvotroX" from matching. Every frame under
     * com.lanvotro is dropped, including user classes there.
     */
    private static final String LIBRARY_PACKAGE = "com.lanvotro.";

    private StringUtility() {
    }

    /**
     * Returns the strings of a collection as an array, in the collection's order.
     *
     * @param strings the strings
     * @return the array
     */
    public static String[] strings(Collection strings) {
        // A non-String element throws ArrayStoreException.
        return (String[]) strings.toArray(new String[strings.size()]);
    }

    /**
     * Returns a throwable's stack trace as text, without the frames of the test library itself, so
     * that the user sees where the problem is in the code under test.
     *
     * @param throwable the throwable
     * @return its description followed by one "\tat " line per remaining frame
     */
    public static String cleanTrace(Throwable throwable) {
        // The throwable must not be null. Only its own frames are listed, not those of its causes.
        StringBuilder text = new StringBuilder(String.valueOf(throwable));
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().startsWith(LIBRARY_PACKAGE)) {
                continue;
            }
            text.append(System.lineSeparator()).append("\tat ").append(element);
        }
        return text.toString();
    }
}
