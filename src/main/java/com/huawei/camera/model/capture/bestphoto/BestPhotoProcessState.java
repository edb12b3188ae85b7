package com.huawei.camera.model.capture.bestphoto;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PostProcessState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera2.utils.Log;

/**
 * State after a best-photo burst, while the user picks pictures from it: new captures are refused
 * until the selection is left, which returns the mode to preview.
 */
public class BestPhotoProcessState extends PostProcessState {
    private static final String TAG = "BestPhotoProcessState";

    /**
     * Creates the selection state of this mode.
     *
     * @param captureMode the best-photo mode
     */
    public BestPhotoProcessState(CaptureMode captureMode) {
        super(captureMode);
    }

    /**
     * Leaves the selection and returns the mode to preview.
     */
    public void exit() {
        Log.debug(TAG, "exit best photo selection");
        // A fresh PreviewState is built on every exit, not reused. mCaptureMode is the inherited
        // field that the constructor hands to the parent.
        mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
    }
}
