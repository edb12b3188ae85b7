package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;

/**
 * {@link SessionTask} describes a capture session task which corresponding to a capture session.
 *
 * <p>
 * Invoke sequence as below:
 *  <br>{@link #prepare}<br>
 *  <br>{@link #execute(RealDevice)}<br>
 *  <br>{@link #finish}<br>
 * </p>
 */
interface SessionTask {

    /**
     * Some necessary checks for session.
     */
    boolean prepare();

    /**
     * Execute session operation.
     *
     * @param realDevice
     *         realDevice
     */
    boolean execute(RealDevice realDevice);

    /**
     * After the session created.
     */
    void finish();

    /**
     * Cancel the session task.
     */
    void cancel();

    /**
     * surface exchange.
     *
     * @param surface
     *          surface to be exchange
     * @param offlineSessionSize
     *          offlineSessionSize
     */
    void onPreviewSurfaceReady(@NonNull SurfaceWrap surface, Size offlineSessionSize);

    /**
     * remove surface from request.
     */
    void removeSurfaceFromRequest();

    /**
     * Called when the capture session is destroyed.
     */
    void  onCaptureSessionDestroy();

    /**
     * @return the output configuration with surface sharing enabled, if any
     */
    OutputConfiguration getOutputConfiguration();
}
