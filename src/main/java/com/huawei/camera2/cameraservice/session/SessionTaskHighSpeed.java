/*
 * Creates a constrained high-speed capture session from the task's surfaces, first unwrapping them
 * to plain Surface objects; prepare has no work. The manager chooses this task when high speed is
 * requested and its high-speed-video-fps flag is off.
 */
package com.huawei.camera2.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.os.Handler;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;

import java.util.List;

public class SessionTaskHighSpeed extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskHighSpeed.class.getSimpleName();

    SessionTaskHighSpeed(List<SurfaceWrap> surfaceList, CameraServiceInternal.SessionCallback callback,
                         Handler handler, SessionTaskStateCallBack callBack) {
        super(callBack);
        mSurfaces = surfaceList;
        mCreateSessionCallback = callback;
        mHandler = handler;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public boolean execute(IRealDevice cameraDevice) {
        try {
            Log.d(TAG, "createConstrainedHighSpeedCaptureSession, surfaceList:" + StringUtil.getSurfacesInfo(mSurfaces));
            // The constrained high-speed session takes plain surfaces, so the wrappers are
            // unwrapped here, while the wrapped list is still used for logging.
            cameraDevice.createConstrainedHighSpeedCaptureSession(
                    SurfaceUtil.getSurfaces(mSurfaces), mCreateSessionCallback, mHandler);
        } catch (CameraAccessException e) {
            // An access failure is logged with the surface list and reported as false; the task is
            // not cancelled here, and the manager does not read the return value.
            Log.e(TAG, "create session exception message:" + e.getMessage());
            Log.e(TAG, "create session failed, surfaceList:" + StringUtil.getSurfacesInfo(mSurfaces));
            return false;
        }
        return true;
    }
}
