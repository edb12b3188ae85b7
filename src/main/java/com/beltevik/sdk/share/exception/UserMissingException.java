/*
 * Authentication failure whose single constructor forwards the given message to
 * UserAuthenticationException.
 */
package com.beltevik.sdk.share.exception;

public class UserMissingException extends UserAuthenticationException {
    public UserMissingException(String message) {
        super(message);
    }
}
