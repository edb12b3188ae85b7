/*
 * Authentication failure subtype; building one always needs a message, which goes to the
 * superclass.
 */
package com.beltevik.sdk.share.exception;

public class UserLoginNoAccountException extends UserAuthenticationException {

    public UserLoginNoAccountException(String message) {
        super(message);
    }
}
