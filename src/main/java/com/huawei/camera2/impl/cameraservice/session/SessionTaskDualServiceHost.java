/*
 * Session task that creates a capture session directly from the given surface list, with no
 * preparation step. prepare reports success at once. execute logs the surfaces and asks the device
 * to build a session from them, passing on the stored callback and handler. It reports success
 * whether or not session creation later succeeds.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import app.camera.CameraServiceInternal;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

class SessionTaskDualServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskDualServiceHost.class.getSimpleName();

    /**
     * The constructor stores the list, callback and handler in fields inherited from the base
     * task, keeping the caller's references.
     */
    SessionTaskDualServiceHost(List<SurfaceWrap> surfaces, CameraServiceInternal.CaptureSessionCallbackWrapper createSessionCallback,
            Handler handler, AbstractSessionTask.SessionTaskStateCallBack taskStateCallBack) {
        super(taskStateCallBack);
        this.surfaces = surfaces;
        this.configHandler = createSessionCallback;
        this.handler = handler;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public boolean execute(RealDevice device) {
        Log.debug(TAG, "createCaptureSessionBySurfaceWrap, surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaces));
        // Session creation runs asynchronously through the callback, so execute's return value
        // does not reflect its outcome.
        device.createCaptureSessionBySurfaceWrap(surfaces, configHandler, handler);
        return true;
    }
}
