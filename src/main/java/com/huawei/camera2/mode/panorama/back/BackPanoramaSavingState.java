package com.huawei.camera2.mode.panorama.back;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaSavingState;

/**
 * Saving state of panorama mode.
 */

public class BackPanoramaSavingState extends PanoramaSavingState {

    /**
     * Constructor
     *
     * @param mode         manager of different states
     * @param context      context of panorama mode
     * @param stateChanger parameters changer
     */
    public BackPanoramaSavingState(PanoramaMode mode, IPanoramaModeContext context,
                                   IPanoramaStateChanger stateChanger) {
        // Adds no behaviour beyond the base saving state; it exists so the factory returns a
        // back-camera type.
        super(mode, context, stateChanger);
    }
}
