/*
 * Builds the front-camera variant of each panorama state. The state is chosen by the class that is
 * asked for. Preview, capturing and saving are requested by their generic parent classes but come
 * back as front subclasses. The help state is requested by its own class.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaCapturingState;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.mode.panorama.state.PanoramaSavingState;
import com.huawei.camera2.mode.panorama.state.PanoramaStateFactory;
import com.huawei.camera2.utils.AssertUtil;

public class FrontPanoramaStateFactory implements PanoramaStateFactory {
    @Override
    public AbstractPanoramaState getState(PanoramaMode panoramaMode, IPanoramaModeContext context,
                                          IPanoramaStateChanger stateChanger, Class stateClazz) {
        AbstractPanoramaState panoramaState = null;
        // Matching uses exact class equality, so subclasses never match. For example, passing
        // FrontPanoramaPreviewState.class falls through to the final branch.
        if (PanoramaPreviewState.class.equals(stateClazz)) {
            panoramaState = new FrontPanoramaPreviewState(panoramaMode, context, stateChanger);
        } else if (PanoramaCapturingState.class.equals(stateClazz)) {
            panoramaState = new FrontPanoramaCapturingState(panoramaMode, context, stateChanger);
        } else if (PanoramaSavingState.class.equals(stateClazz)) {
            panoramaState = new FrontPanoramaSavingState(panoramaMode, context, stateChanger);
        } else if (FrontPanoramaHelpState.class.equals(stateClazz)) {
            panoramaState = new FrontPanoramaHelpState(panoramaMode, context, stateChanger);
        } else {
            // An unknown class triggers the assertion, and if execution continues, null is
            // returned to the caller.
            AssertUtil.Assert(false);
        }
        return panoramaState;
    }
}
