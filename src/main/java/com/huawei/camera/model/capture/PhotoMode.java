/*
 * Photo capture mode that defers almost everything to CaptureMode. Its only logic of its own is in
 * onResume, which picks the capture state to start from; the other overrides just forward to the
 * superclass.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;

public class PhotoMode extends CaptureMode {
	
    public PhotoMode(CameraContext context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A PhotoReviewState left over from before the pause is kept, so its result data survives.
        // Any other state is replaced by a fresh PreviewState, and whichever state remains is then
        // started.
        if (!(mCurrentState instanceof PhotoReviewState)) {
            mCurrentState = new PreviewState(this);
        }
        mCurrentState.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCapture() {
        return super.onCapture();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean userThread) {
        super.onParameterChanged(parameter, userThread);
    }

    @Override
    public void setParameter(Parameter parameter, boolean userThread) {
        super.setParameter(parameter, userThread);
    }
}
