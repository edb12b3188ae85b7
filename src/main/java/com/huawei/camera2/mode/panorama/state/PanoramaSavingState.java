/*
 * State while a finished panorama is saved; it returns to preview when the mode reports
 * onPanoramaFinished.
 */
package com.huawei.camera2.mode.panorama.state;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;

public class PanoramaSavingState extends AbstractPanoramaState {
    private static final String TAG = "OSGI_NCAM_" + PanoramaSavingState.class.getSimpleName();

    public PanoramaSavingState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onPanoramaFinished() {
        mStateChanger.changeState(PanoramaPreviewState.class);
    }

    @Override
    public boolean onInterrupt(boolean fromBackPress) {
        // A back press returns true here; any other interrupt falls back to the base, which logs
        // and returns false.
        if(fromBackPress) {
            return true;
        }else {
            return super.onInterrupt(fromBackPress);
        }
    }
}
