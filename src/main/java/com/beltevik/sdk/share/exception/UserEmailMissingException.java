/*
 * Authentication failure type; the caller's message goes to the parent constructor.
 */
package com.beltevik.sdk.share.exception;

public class UserEmailMissingException extends UserAuthenticationException {

    public UserEmailMissingException(String message) {
        super(message);
    }
}
