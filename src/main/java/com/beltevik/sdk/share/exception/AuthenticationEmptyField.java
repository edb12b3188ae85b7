package com.beltevik.sdk.share.exception;

/**
 * Exception thrown when a field in user data is sent empty to the authentication server
 */

public class AuthenticationEmptyField extends UserAuthenticationException {

    public AuthenticationEmptyField(String message) {
        // The message is passed unchanged to UserAuthenticationException.
        super(message);
    }
}
