package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaSavingState;

/**
 * Front-camera saving state; it keeps the shared saving behaviour (back press absorbed, preview again when
 * the panorama is finished).
 */
public class FrontPanoramaSavingState extends PanoramaSavingState {
    /**
     * Creates the state.
     *
     * @param mode the panorama mode
     * @param context the panorama mode's context
     * @param stateChanger changes the mode's state
     */
    public FrontPanoramaSavingState(PanoramaMode mode, IPanoramaModeContext context,
            IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }
}
