/*
 * Reports a server-side problem as a FyuseShareException, with an optional message.
 */
package com.beltevik.sdk.share.exception;

/**
 * Server side problem.
 *
 */
public class ServerException extends FyuseShareException {
    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }
}
