/*
 * Builds the state object for a given state class, wiring in the mode, context and state changer.
 */
package com.huawei.camera2.mode.panorama.state;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;

public interface PanoramaStateFactory {
    AbstractPanoramaState getState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger, Class stateClass);
}
