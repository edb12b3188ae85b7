/*
 * UserAuthenticationException subtype that can be created with or without a message.
 */
package com.beltevik.sdk.share.exception;

public class UserPasswordLongException extends UserAuthenticationException {
    public UserPasswordLongException() {
    }

    public UserPasswordLongException(String message) {
        super(message);
    }
}
