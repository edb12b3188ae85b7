package com.huawei.camera2.api.cameraservice;

import android.hardware.camera2.CameraCaptureSession;

/**
 * 回调定义
 *
 */
public interface HwCallback {
    /**
     * The Surface state callback.
     */
    abstract class SurfaceStateCallback {
        /**
         * 通知Surface资源发生changed
         */
        public abstract void onSurfaceUpdated();
    }

    /**
     * A callback for updates on the state of a capture session.
     */
    abstract class HwCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        /**
         * 采集被取消的时候调用
         */
        public abstract void onCanceled();
    }
}
