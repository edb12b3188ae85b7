/*
 * Quick-start variant of the surfaceless session task that takes its preview request builder from
 * the session callback instead of from the camera.
 */
package com.huawei.camera2.cameraservice.session;

import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;

import java.util.List;

class SessionTaskQuickStarter extends SessionTaskSurfaceless {

    SessionTaskQuickStarter(List<SurfaceWrap> surfaceList, CameraServiceInternal.SessionCallback callback,
            Handler handler, Size previewSize, ICameraInternal cameraInternal, SessionTaskStateCallBack stateCallBack,
            String modeName) {
        super(surfaceList, callback, handler, previewSize, cameraInternal, stateCallBack, modeName);
    }

    @Override
    protected CaptureRequestBuilder getPreviewBuilder() {
        // The wrapped callback must be a CustCaptureSessionStateCallback; any other type makes
        // this cast throw ClassCastException.
        return ((CameraService.CustCaptureSessionStateCallback) this.mCreateSessionCallback.getCallback())
                .getRequestBuilder();
    }
}
