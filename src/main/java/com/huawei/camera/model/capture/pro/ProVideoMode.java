/*
 * Video mode for pro settings. It registers the pro exposure compensation and the pro menu level
 * parameters, and ignores the standard exposure compensation. The parameter lookups and the
 * preview and recording state lookups are redirected to their pro versions. Unlike ProPhotoMode,
 * it picks and starts its state before calling super.onResume.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.EmptyCaptureState;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.video.VideoPreviewState;
import com.huawei.camera.model.capture.video.VideoRecordingState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ProExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ProMenuLevel0Parameter;

public class ProVideoMode extends VideoMode {

    private static final String TAG = "CAMERA3_" + ProVideoMode.class.getSimpleName();

    /**
     * Constructor
     *
     * @param context CameraContext
     */
    public ProVideoMode(CameraContext context) {
        super(context);
        mParameters.add(ProExposureCompensationParameter.class);
        mParameters.add(ProMenuLevel0Parameter.class);
        mParameters.addIgnored(ExposureCompensationParameter.class);
    }

    @Override
    public void onResume() {
        // start from the pro preview state when no real state is set
        if (null == mCurrentState || mCurrentState instanceof EmptyCaptureState) {
            // Only a null state or an EmptyCaptureState is replaced; any other state, such as
            // recording, is kept and restarted as it is.
            mCurrentState = new ProVideoPreviewState(this);
        }
        mCurrentState.onStart();
        // The parent resume runs after the state has been started.
        super.onResume();
    }

    @Override
    public CaptureState getCaptureState(Class stateClass) {
        // VideoRecordingState and VideoPreviewState requests are answered by the parent using the
        // pro subclasses, so code that asks for the generic states gets the pro ones.
        if (VideoRecordingState.class.equals(stateClass)) {
            return super.getCaptureState(ProVideoRecordingState.class);
        } else if (VideoPreviewState.class.equals(stateClass)) {
            return super.getCaptureState(ProVideoPreviewState.class);
        } else {
            return super.getCaptureState(stateClass);
        }
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> type) {
        // Redirects the standard exposure compensation, which is ignored in this mode, to the pro
        // one.
        if (ExposureCompensationParameter.class.equals(type)) {
            return (T) super.getParameter(ProExposureCompensationParameter.class);
        } else {
            return super.getParameter(type);
        }
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> type) {
        if (ExposureCompensationParameter.class.equals(type)) {
            // Same redirection for the current-parameter lookup.
            return (T) super.getCurrentParameter(ProExposureCompensationParameter.class);
        } else {
            return super.getCurrentParameter(type);
        }
    }


}
