/*
 * Signals a general connection problem as a FyuseShareException, with or without a message.
 */
package com.beltevik.sdk.share.exception;

/**
 * General connection problem
 *
 */
public class ConnectionException extends FyuseShareException {
    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }
}
