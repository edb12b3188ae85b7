/*
 * Subclass of UserAuthenticationException with a single constructor that takes a message.
 */
package com.beltevik.sdk.share.exception;

public class UserExistsException extends UserAuthenticationException {
    public UserExistsException(String message) {
        super(message);
    }
}
