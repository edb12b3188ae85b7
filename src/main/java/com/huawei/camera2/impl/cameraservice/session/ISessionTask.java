/*
 * Contract for one queued session-creation step: prepare, then execute on a device, then finish or
 * cancel.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;

import com.huawei.camera2.impl.cameraservice.device.IRealDevice;
import com.huawei.camera2.surface.SurfaceWrap;

interface ISessionTask {
    void finish();

    boolean prepare();

    /**
     * The boolean result reports whether execution went ahead.
     */
    boolean execute(IRealDevice device);

    void cancel();

    void onCaptureSessionDestroy();

    void removeSurfaceFromRequest();

    void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize);
}
