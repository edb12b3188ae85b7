/*
 * An IOException subtype with no message that logs a warning under its class name each time one is
 * constructed.
 */
package com.huawei.camera2.arvector.exception;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

public class ServiceUnavailableException extends IOException {

    private final static String TAG = ServiceUnavailableException.class.getName();

    public ServiceUnavailableException() {
        Log.warn(TAG, "ServiceUnavailableException");
    }
}
