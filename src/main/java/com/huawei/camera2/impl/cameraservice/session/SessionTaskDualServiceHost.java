package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.CameraServiceInternal;
import com.huawei.camera2.impl.cameraservice.device.IRealDevice;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Session task that creates the session directly from the wrapped surfaces; it never waits for a
 * preview surface.
 */
class SessionTaskDualServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskDualServiceHost.class.getSimpleName();

    SessionTaskDualServiceHost(List<SurfaceWrap> surfaces, CameraServiceInternal.SessionCallback createSessionCallback,
            Handler handler, AbstractSessionTask.SessionTaskStateCallBack taskStateCallBack) {
        super(taskStateCallBack);
        this.mSurfaces = surfaces;
        this.mCreateSessionCallback = createSessionCallback;
        this.mHandler = handler;
    }

    @Override
    public boolean prepare() {
        // Nothing to prepare; no output configurations are built here.
        return true;
    }

    @Override
    public boolean execute(IRealDevice device) {
        Log.d(TAG, "createCaptureSessionBySurfaceWrap, surfaceList:" + CheckValidUtil.getSurfacesInfo(mSurfaces));
        // The session is always requested right away, and execute always reports success.
        device.createCaptureSessionBySurfaceWrap(mSurfaces, mCreateSessionCallback, mHandler);
        return true;
    }
}
