/*
 * Idle state before a shot: a shutter press tries to start the panorama algorithm and moves to
 * capturing only if that start succeeds.
 */
package com.huawei.camera2.mode.panorama.state;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.back.BackPanoramaMode;

public class PanoramaPreviewState extends AbstractPanoramaState {
    private static final String TAG = "OSGI_NCAM_" + PanoramaPreviewState.class.getSimpleName();

    public PanoramaPreviewState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }

    @Override
    public boolean onInterrupt(boolean fromBackPress) {
        // A back press leaves the state untouched; other interrupts call onStop, inherited here as
        // a no-op.
        if (!fromBackPress) {
            onStop();
        }
        return false;
    }

    @Override
    public boolean onCapture() {
        if (mCurrentMode.algoStart()) {
            mStateChanger.changeState(PanoramaCapturingState.class);
            return true;
        }
        // On a failed start, a back-camera mode gets its capture-available flag set back to true.
        if (mCurrentMode instanceof BackPanoramaMode) {
            ((BackPanoramaMode) mCurrentMode).setCaptureAvailable(true);
        }
        return false;
    }
}
