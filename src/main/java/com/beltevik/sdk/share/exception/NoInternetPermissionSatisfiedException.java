package com.beltevik.sdk.share.exception;

/**
 * Thrown when service can't access the internet, like permission not satisfied
 */

public class NoInternetPermissionSatisfiedException extends FyuseShareException {
    /**
     * The message is passed unchanged to FyuseShareException.
     */
    public NoInternetPermissionSatisfiedException(String message) {
        super(message);
    }
}
