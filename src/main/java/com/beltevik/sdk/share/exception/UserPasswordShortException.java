/*
 * UserAuthenticationException subtype offering both a no-argument and a message-taking
 * constructor.
 */
package com.beltevik.sdk.share.exception;

public class UserPasswordShortException extends UserAuthenticationException {
    public UserPasswordShortException() {
    }

    public UserPasswordShortException(String message) {
        super(message);
    }
}
