/*
 * Collects session parameters in a request builder tied to one camera's characteristics and builds
 * them into a CaptureRequest.
 */
package com.huawei.camera2.cameraservice.session;

import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class SessionParameters {
    private static final String TAG = SessionParameters.class.getSimpleName();

    private CaptureRequestBuilder mRequestBuilder;
    private SilentCameraCharacteristics mCharacteristics;

    public SessionParameters(CaptureRequestBuilder builder, SilentCameraCharacteristics c) {
        mRequestBuilder = builder;
        mCharacteristics = c;
    }

    public void setMode(String mode) {
        // The scene mode is written only if the characteristics list it as an available session
        // key and the mode is not the slow-motion mode; otherwise the builder is left unchanged.
        if(CameraUtil.isSessionKeyAvailable(mCharacteristics, CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE)) {
            if(!mode.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode")) {
                int sceneMode = CameraSceneModeUtil.getSceneModeEnum(mode);
                Log.i(TAG, "add parameter for session. mode = " + sceneMode);
                mRequestBuilder.set(CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE, sceneMode);
            }
        }
    }

    /**
     * Builds a new CaptureRequest from the builder on each call, so a setMode made afterwards
     * shows up only in later calls.
     */
    public CaptureRequest getParameterRequest() {
        return mRequestBuilder.build();
    }
}
