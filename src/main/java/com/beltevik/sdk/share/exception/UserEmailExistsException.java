/*
 * Authentication failure whose only constructor takes a message and passes it to
 * UserAuthenticationException.
 */
package com.beltevik.sdk.share.exception;

public class UserEmailExistsException extends UserAuthenticationException {
    public UserEmailExistsException(String message) {
        super(message);
    }
}
