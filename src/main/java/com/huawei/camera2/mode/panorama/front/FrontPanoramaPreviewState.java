/*
 * Preview state for the front panorama flow. It keeps the parent's preview behaviour and stop
 * handling, and on every start also notifies the listeners registered on the front panorama
 * parameter object.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;

/**
 * class PreviewState
 *
 */
public class FrontPanoramaPreviewState extends PanoramaPreviewState {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaPreviewState.class.getSimpleName();

    /**
     * constructor
     *
     * @param panoramaMode
     *              panoramaMode
     * @param dataModuleContext
     *              dataModuleContext
     * @param stateChanger
     *              stateChanger
     */
    public FrontPanoramaPreviewState(PanoramaMode panoramaMode, IPanoramaModeContext dataModuleContext,
                                     IPanoramaStateChanger stateChanger) {
        super(panoramaMode, dataModuleContext, stateChanger);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the parent start has finished. Each listener receives a null class and the
        // "show_Parameter" event. If the parameter's init was never called, its listener list is
        // null and nothing is notified.
        mContext.getFrontPanoramaParameter().notifyParameterChanged(null, "show_Parameter");
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false and skips the parent's back handling.
        return false;
    }
}
