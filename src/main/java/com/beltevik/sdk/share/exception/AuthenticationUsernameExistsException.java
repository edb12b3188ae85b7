package com.beltevik.sdk.share.exception;

/**
 * Exception thrown when sign up request is sent with an username that exists
 */

public class AuthenticationUsernameExistsException extends UserAuthenticationException {

    public AuthenticationUsernameExistsException(String message) {
        // The message is passed unchanged to UserAuthenticationException.
        super(message);
    }
}
