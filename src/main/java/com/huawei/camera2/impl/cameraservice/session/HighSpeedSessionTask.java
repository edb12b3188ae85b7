/*
 * Creates a constrained high-speed capture session. execute unwraps the configured surfaces into
 * plain Surfaces and passes them with a request built from the preview builder. A missing device
 * or builder, or a CameraAccessException, fails the task with false. The event hooks are empty,
 * and the output configuration comes from the base class.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import app.curved.CommonUtil;
import surfaceinfo.SurfaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of high-speed capture session task.
 */
public final class HighSpeedSessionTask extends AbstractSessionTask {
    /**
     * Required by execute; the request built from it is handed to the device together with the
     * session.
     */
    private CaptureRequestBuilder previewBuilder;

    HighSpeedSessionTask(SessionTaskConfig config, SessionTaskStateCallBack captureSessionCallback,
                         CaptureRequestBuilder builder) {
        super(captureSessionCallback);
        this.surfaces = config.getSurfaces();
        this.configHandler = config.getConfigHandler();
        this.handler = config.getHandler();
        this.previewBuilder = builder;
    }

    @Override
    public final boolean execute(RealDevice realDevice) {
        Log.Domain domain = Log.Domain.WKF;
        if (realDevice == null) {
            Log.error("d", "device is null");
            return false;
        }
        if (previewBuilder == null) {
            Log.error("d", "previewBuilder is null");
            return false;
        }
        try {
            Log.debugWithDomain("d", domain, "createConstrainedHighSpeedCaptureSession, " + "surfaceList:" + SurfaceUtils.toLogString(this.surfaces));

            List<Surface> surfaceList2;
            // A null or empty surface list becomes an empty list; otherwise the surfaces keep
            // their order.
            if (CommonUtil.isEmpty(this.surfaces)) {
                surfaceList2 = Collections.emptyList();
            } else {
                surfaceList2 = new ArrayList<>(this.surfaces.size());
                Iterator<SurfaceWrap> iterator2 = this.surfaces.iterator();
                while (iterator2.hasNext()) {
                    surfaceList2.add(iterator2.next().getInnerSurface());
                }
            }

            // The request is built at execute time, so it includes every setting made on the
            // builder up to then.
            realDevice.createHighSpeedCaptureSessionWithRequest(surfaceList2, this.configHandler, this.handler,
                    previewBuilder.build());
            return true;
        } catch (CameraAccessException e2) {
            // The failure is logged with the surface list, and the task returns false.
            Log.errorWithDomain("d", domain, "create session exception " + "message:" + e2.getMessage() + " surfaceList:" + SurfaceUtils.toLogString(this.surfaces));
        }
        return false;
    }

    @Override  public final boolean prepare(){
        return true;
    }

    /**
     * Returns the base value; this class builds no output configuration of its own.
     */
    @Override public final OutputConfiguration getOutputConfiguration() {
        return super.getOutputConfiguration();
    }

    @Override
    public final void onPreviewSurfaceReady(@NonNull SurfaceWrap surface, Size previewSize) {}

    @Override
    public final void removeSurfaceFromRequest() {}

    @Override
    public final void onCaptureSessionDestroy() {}

}
