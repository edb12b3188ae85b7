/*
 * Stand-in for com.huawei.android.util.NoExtAPIException, thrown by the phone platform's extension APIs where the
 * platform lacks the extension.
 */
package com.huawei.android.util;

/**
 * Thrown when a platform extension API is not available on this platform.
 */
public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the API that is missing
     */
    public NoExtAPIException(String message) {
        super(message);
    }
}
