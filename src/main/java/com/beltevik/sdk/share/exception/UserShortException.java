/*
 * Authentication failure type constructed only with a message, which goes to the superclass.
 */
package com.beltevik.sdk.share.exception;

public class UserShortException extends UserAuthenticationException {
    public UserShortException(String message) {
        super(message);
    }
}
