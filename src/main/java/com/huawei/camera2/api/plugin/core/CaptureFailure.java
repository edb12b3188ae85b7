package com.huawei.camera2.api.plugin.core;

/**
 *
 * A class represents the capture failure
 *
 */
public class CaptureFailure {
    /**
     * Reason code for a capture cancelled while the shutter is pressed down.
     */
    public static final int CLICK_DOWN_CAPTURE_CANCELLED = 10;

    /**
     * The capture failure reason, can be either user defined or system define
     */
    private int reason;

    /**
     * The reason is either CLICK_DOWN_CAPTURE_CANCELLED (10) or another code chosen by the caller.
     */
    public CaptureFailure(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
