/*
 * Camera2 capture callback that carries a source type fixed at construction, normal by default or
 * service host, readable through getSourceType; it overrides no capture callbacks.
 */
package com.huawei.camera2.api.plugin.core;

import android.hardware.camera2.CameraCaptureSession;

public class HwCaptureCallback extends CameraCaptureSession.CaptureCallback {

    public static final int SOURCE_TYPE_NORMAL = 0;
    public static final int SOURCE_TYPE_SERVICE_HOST = 1;
    
    private int mSourceType = SOURCE_TYPE_NORMAL;

    public HwCaptureCallback() {
        this(SOURCE_TYPE_NORMAL);
    }

    public HwCaptureCallback(int type) {
        super();
        this.mSourceType = type;
    }

    public int getSourceType() {
        return this.mSourceType;
    }
}
