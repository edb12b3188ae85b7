/*
 * Authentication failure subtype; its one constructor forwards a required message to the parent.
 */
package com.beltevik.sdk.share.exception;

public class UserPasswordMissingException extends UserAuthenticationException {
    public UserPasswordMissingException(String message) {
        super(message);
    }
}
