/*
 * Capturing state for front panorama with no behaviour of its own: the constructor hands its
 * arguments to the parent, and onStop only calls the parent's onStop.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaCapturingState;

public class FrontPanoramaCapturingState extends PanoramaCapturingState {

    public FrontPanoramaCapturingState(PanoramaMode mode, IPanoramaModeContext context,IPanoramaStateChanger stateChanger) {
        super(mode,context,stateChanger);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
