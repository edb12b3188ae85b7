/*
 * A UserAuthenticationException subtype that must be built with a message string.
 */
package com.beltevik.sdk.share.exception;

public class UserEmailInvalidException extends UserAuthenticationException {

    public UserEmailInvalidException(String message) {
        super(message);
    }
}
