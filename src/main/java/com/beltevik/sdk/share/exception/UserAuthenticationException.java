/*
 * Root of the user-authentication failures; it extends FyuseSDKException directly, so handlers for
 * FyuseShareException do not catch it.
 */
package com.beltevik.sdk.share.exception;

import com.beltevik.sdk.common.FyuseSDKException;

/**
 * generic user authentication exception
 */

public class UserAuthenticationException extends FyuseSDKException {
    public UserAuthenticationException() {
    }

    public UserAuthenticationException(String message) {
        super(message);
    }
}
