/*
 * Checked base exception for the SDK's errors; its constructors pass any message and cause
 * straight to Exception, and AuthenticationException extends it.
 */
package com.beltevik.sdk.common;

/**
 *   Fyuse SDK exception.
 */
public class FyuseSDKException extends Exception{

    public FyuseSDKException() {
        super();
    }

    public FyuseSDKException(String msg) {
        super(msg);
    }

    public FyuseSDKException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public FyuseSDKException(Throwable cause) {
        super(cause);
    }

}
