package com.beltevik.sdk.share.exception;

/**
 * This exception is thrown when a login request is sent with bad user name or password.
 */

public class UserLoginCredentialsException extends UserAuthenticationException {

    public UserLoginCredentialsException(String message) {
        // The message is passed unchanged to UserAuthenticationException.
        super(message);
    }
}
