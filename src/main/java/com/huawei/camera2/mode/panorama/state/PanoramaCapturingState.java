/*
 * State while the panorama algorithm runs. A shutter press stops the algorithm, a stopped panorama
 * moves to saving and a cancelled one back to preview; interrupts and focus loss both go to the
 * mode's onInterrupt.
 */
package com.huawei.camera2.mode.panorama.state;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;

public class PanoramaCapturingState extends AbstractPanoramaState {
    private static final String TAG = "OSGI_NCAM_" + PanoramaCapturingState.class.getSimpleName();

    public PanoramaCapturingState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public boolean onCapture() {
        mCurrentMode.algoStop();
        return false;
    }

    @Override
    public void onPanoramaStopped() {
        mStateChanger.changeState(PanoramaSavingState.class);
    }

    @Override
    public void onPanoramaCanceled() {
        mStateChanger.changeState(PanoramaPreviewState.class);
    }

    /**
     * Returns true, unlike the base, after handing the interrupt to the mode.
     */
    @Override
    public boolean onInterrupt(boolean fromBackPress) {
        mCurrentMode.onInterrupt();
        return true;
    }

    @Override
    public void onFocusLost() {
        mCurrentMode.onInterrupt();
    }
}
