/*
 * Photo mode for pro settings. It registers the pro exposure compensation and the pro menu level
 * parameters, and ignores the standard exposure compensation and ISO parameters. Requests for the
 * standard exposure compensation, through either getParameter or getCurrentParameter, are answered
 * with the pro one. Requests for the generic preview state are redirected to ProPhotoPreviewState.
 * On resume a photo review in progress is kept, and any other state is replaced by a new pro
 * preview state.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoMode;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.IsoParameter;
import com.huawei.camera.model.parameter.menu.ProExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ProMenuLevel0Parameter;

public class ProPhotoMode extends PhotoMode {

    /**
     * Constructor
     *
     * @param context CameraContext
     */
    public ProPhotoMode(CameraContext context) {
        super(context);
        mParameters.add(ProExposureCompensationParameter.class);
        mParameters.add(ProMenuLevel0Parameter.class);
        // The standard parameters are ignored here because the pro ones added above replace them.
        mParameters.addIgnored(ExposureCompensationParameter.class);
        mParameters.addIgnored(IsoParameter.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A review state is kept so a resume during photo review returns to the review. Any other
        // state is replaced by a new pro preview, and the chosen state is started after the parent
        // has resumed.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            mCurrentState = new ProPhotoPreviewState(this);
        }
        mCurrentState.onStart();
    }

    @Override
    public CaptureState getCaptureState(Class stateClass) {
        // Maps the generic PreviewState to ProPhotoPreviewState so that code asking the parent for
        // a preview gets the pro one; all other classes pass through unchanged.
        if (PreviewState.class.equals(stateClass)) {
            return super.getCaptureState(ProPhotoPreviewState.class);
        } else {
            return super.getCaptureState(stateClass);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> type) {
        // Redirects the standard exposure compensation to the pro one, since the standard one is
        // ignored in this mode.
        if (ExposureCompensationParameter.class.equals(type)) {
            return (T) super.getParameter(ProExposureCompensationParameter.class);
        } else {
            return super.getParameter(type);
        }
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> type) {
        // Same redirection as getParameter, applied to the current-parameter lookup.
        if (ExposureCompensationParameter.class.equals(type)) {
            return (T) super.getCurrentParameter(ProExposureCompensationParameter.class);
        } else {
            return super.getCurrentParameter(type);
        }
    }
    
}
