package com.beltevik.sdk.share.exception;

/**
 * Thrown when a fyuse is corrupt.
 */

public class CorruptFyuseException extends FyuseShareException {
    /**
     * The message is passed unchanged to FyuseShareException.
     */
    public CorruptFyuseException(String message) {
        super(message);
    }
}
