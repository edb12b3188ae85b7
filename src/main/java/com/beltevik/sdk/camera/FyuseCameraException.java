/*
 * Camera-specific exception; both constructors pass the message, and optionally a cause, straight
 * to FyuseSDKException.
 */
package com.beltevik.sdk.camera;

import com.beltevik.sdk.common.FyuseSDKException;

public final class FyuseCameraException extends FyuseSDKException {
    public FyuseCameraException(String message) {
        super(message);
    }

    public FyuseCameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
