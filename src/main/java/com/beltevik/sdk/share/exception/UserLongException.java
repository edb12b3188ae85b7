/*
 * UserAuthenticationException subtype created only with a message, which goes to the parent.
 */
package com.beltevik.sdk.share.exception;

public class UserLongException extends UserAuthenticationException {

    public UserLongException(String message) {
        super(message);
    }
}
