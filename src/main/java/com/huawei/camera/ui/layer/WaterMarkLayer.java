/*
 * Page layer for watermarks that hands capture-state changes to the base layer, except for timer
 * states.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.ui.page.WaterMarkFactory;

public class WaterMarkLayer extends AbstractLayer {

    /**
     * Constructor.
     *
     * @param factory
     *            The PageFactory.
     */
    public WaterMarkLayer(WaterMarkFactory factory) {
        super(factory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        // Entering TimerState or FrontTimerState never reaches the base handling, so the current
        // watermark page stays as it was.
        if (!(state instanceof TimerState) && !(state instanceof FrontTimerState)) {
            super.onCaptureStateChanged(state);
        }
    }

}
