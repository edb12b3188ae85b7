package com.huawei.camera2.mode.panorama.back;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaCapturingState;

/**
 * Capturing state for the back-camera panorama; onStop only defers to the base class.
 */
public class BackPanoramaCapturingState extends PanoramaCapturingState {

    /**
     * Constructor
     *
     * @param mode manager of different states
     * @param context context of panorama mode
     * @param stateChanger panorama state changer
     */
    public BackPanoramaCapturingState(PanoramaMode mode, IPanoramaModeContext context,
            IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }

    @Override
    public void onStop() {
        // Kept as a hook for back-camera specific stop handling.
        super.onStop();
    }
}
