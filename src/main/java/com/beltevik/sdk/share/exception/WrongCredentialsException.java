package com.beltevik.sdk.share.exception;

/**
 * Thrown when user uses wrong credentials at authentication
 */

public class WrongCredentialsException extends FyuseShareException {
    /**
     * This extends FyuseShareException, not UserAuthenticationException, so catching auth errors
     * does not catch it.
     */
    public WrongCredentialsException() {
    }

    public WrongCredentialsException(String message) {
        super(message);
    }
}
