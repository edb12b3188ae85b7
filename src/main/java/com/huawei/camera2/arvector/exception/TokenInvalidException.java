/*
 * An IOException subtype with no message that logs a warning under its class name whenever one is
 * constructed.
 */
package com.huawei.camera2.arvector.exception;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

public class TokenInvalidException extends IOException {

    private final static String TAG = TokenInvalidException.class.getName();

    public TokenInvalidException() {
        Log.warn(TAG, "TokenInvalidException");
    }
}
