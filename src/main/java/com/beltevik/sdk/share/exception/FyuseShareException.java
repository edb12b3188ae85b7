package com.beltevik.sdk.share.exception;

import com.beltevik.sdk.common.FyuseSDKException;

/**
 * Generic exception thrown when there is an issue with Fyuse upload and download
 */

public class FyuseShareException extends FyuseSDKException {
    /**
     * The four constructors mirror those of FyuseSDKException, so subclasses can add a message, a
     * cause or both.
     */
    public FyuseShareException() {
    }

    public FyuseShareException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so callers can inspect the original error.
     */
    public FyuseShareException(String message, Throwable cause) {
        super(message, cause);
    }

    public FyuseShareException(Throwable cause) {
        super(cause);
    }
}
