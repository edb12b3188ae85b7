/*
 * Maps a requested base state class to its back-camera subclass for the panorama state machine,
 * creating a new instance on each call. Matching uses exact class equality, so only
 * PanoramaPreviewState, PanoramaCapturingState and PanoramaSavingState themselves are recognized,
 * not their subclasses.
 */
package com.huawei.camera2.mode.panorama.back;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaCapturingState;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.mode.panorama.state.PanoramaSavingState;
import com.huawei.camera2.mode.panorama.state.PanoramaStateFactory;
import com.huawei.camera2.utils.AssertUtil;

public class BackPanoramaStateFactory implements PanoramaStateFactory {

    @Override
    public AbstractPanoramaState getState(PanoramaMode mode, IPanoramaModeContext context,
                                          IPanoramaStateChanger stateChanger, Class stateClass) {
        AbstractPanoramaState state = null;
        if (PanoramaPreviewState.class.equals(stateClass)) {
            state = new BackPanoramaPreviewState(mode, context, stateChanger);
        } else if (PanoramaCapturingState.class.equals(stateClass)) {
            state = new BackPanoramaCapturingState(mode, context, stateChanger);
        } else if (PanoramaSavingState.class.equals(stateClass)) {
            state = new BackPanoramaSavingState(mode, context, stateChanger);
        } else {
            // Any other class triggers AssertUtil.Assert(false); if execution continues past it,
            // null is returned.
            AssertUtil.Assert(false);
        }
        return state;
    }
}
