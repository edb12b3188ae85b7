/*
 * Stand-in for com.huawei.secure.android.common.ssl.SecurityCommonException of the maker's secure SDK.
 */
package com.huawei.secure.android.common.ssl;

/**
 * Thrown when the trust material cannot be prepared (for one, when a bks archive cannot be unpacked).
 */
public class SecurityCommonException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason
     * @param cause the cause
     */
    public SecurityCommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
