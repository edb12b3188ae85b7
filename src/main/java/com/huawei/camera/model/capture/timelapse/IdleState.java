/*
 * Waiting state of the time-lapse mode: a shutter press starts recording only when the preview
 * size has a width or height of 720, playing sound 9 and switching to CapturingState.
 */
package com.huawei.camera.model.capture.timelapse;

import android.hardware.Camera;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.SoundParameter;

public class IdleState extends TimeLapseState {
    private TimeLapseMode mTimeLapseMode;

    public IdleState(TimeLapseMode timeLapseMode, CameraContext mCameraContext) {
        super(timeLapseMode);
        this.mTimeLapseMode = timeLapseMode;
        this.mCameraContext = mCameraContext;
    }

    @Override
    public boolean onCapture() {
        PreviewSizeParameter previewSizeParameter = mCameraContext.getParameter(PreviewSizeParameter.class);
        // Without a preview size parameter the press is refused and the mode stays idle.
        if (previewSizeParameter == null) {
            return false;
        }
        Camera.Size previewSize = previewSizeParameter.get();
        if (previewSize.width == 720
                || previewSize.height == 720) {
            SoundParameter soundParameter = mCameraContext.getParameter(SoundParameter.class);
            soundParameter.playSound(9);

            mTimeLapseMode.onTimeLapseStateChanged(new CapturingState(mTimeLapseMode, mCameraContext));
            return true;
        }
        // Any other preview size also refuses the press, so onCapture returns false.
        return false;
    }
}
