/*
 * Creates a capture session by passing the whole SurfaceWrap list, callback and handler to the
 * device; prepare has no work. The manager picks this task for service-host surface lists in which
 * some surface has a non-zero id.
 */
package com.huawei.camera2.cameraservice.session;

import android.os.Handler;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.List;

class SessionTaskDualServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskDualServiceHost.class.getSimpleName();

    SessionTaskDualServiceHost(List<SurfaceWrap> surfaces, CameraServiceInternal.SessionCallback callback,
                               Handler handler, SessionTaskStateCallBack callBack) {
        super(callBack);
        mSurfaces = surfaces;
        mCreateSessionCallback = callback;
        mHandler = handler;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public boolean execute(IRealDevice device) {
        Log.d(TAG, "createCaptureSessionBySurfaceWrap, surfaceList:" + StringUtil.getSurfacesInfo(mSurfaces));
        device.createCaptureSessionBySurfaceWrap(mSurfaces, mCreateSessionCallback, mHandler);
        // Returns true regardless of outcome, and nothing in this class calls finish or cancel, so
        // ending the task is left to other callers.
        return true;
    }
}
