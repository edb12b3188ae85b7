package com.beltevik.sdk.common;

/**
 *  Exception that represents an authentication failure.
 */
public class AuthenticationException extends FyuseSDKException {

    /**
     * Checked exception, so callers must catch or declare it; it can be caught as a
     * FyuseSDKException.
     */
    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message) {
        super(message);
    }

}
