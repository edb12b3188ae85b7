/*
 * When the capturing state stops, after the base stop logic runs, focus goes back to
 * continuous-picture mode through the FocusParameter instance obtained when the state was built.
 */
package com.huawei.camera.model.capture.panorama.back;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;
import com.huawei.camera.model.parameter.FocusParameter;

public class BackPanoramaCapturingState extends PanoramaCapturingState {
    // The backup parameter.
    private FocusParameter mFocus;

    /**
	 * Constructor to create back panorama capturing state.
	 * 
	 * @param mode capture mode.
	 */
    public BackPanoramaCapturingState(CaptureMode mode) {
        super(mode);
        // Fetched once here and reused by onStop.
        mFocus = mode.getParameter(FocusParameter.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFocus.set("continuous-picture");
        mCaptureMode.setParameter(mFocus, true);
    }
}
