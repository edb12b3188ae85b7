/*
 * Back-camera preview state that adds small-preview and guide-bar handling on top of the shared
 * preview state. Both hooks act only when the mode's capture flow is a BackPanoramaCaptureFlowImpl
 * that is not processing a capture, so results still being processed keep their UI. The shared
 * BackPanoramaParameter singleton carries the reset to listeners.
 */
package com.huawei.camera2.mode.panorama.back;

import android.app.Activity;
import android.view.View;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.mode.BackPanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.utils.ActivityUtil;

public class BackPanoramaPreviewState extends PanoramaPreviewState {

    /**
     * Constructor
     *
     * @param mode         manager of different states
     * @param context      context of panorama mode
     * @param stateChanger parameters changer
     */
    public BackPanoramaPreviewState(PanoramaMode mode, IPanoramaModeContext context,
                                    IPanoramaStateChanger stateChanger) {
        super(mode, context, stateChanger);
    }

    @Override
    public void onStop() {
        super.onStop();
        // With any other capture flow the small preview flag is left unchanged.
        if (mContext.getMode().getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl) {
            BackPanoramaCaptureFlowImpl captureFlow = (BackPanoramaCaptureFlowImpl)mContext.getMode().getCaptureFlow();
            if (!captureFlow.getisInCaptureProcessing()){ // Hide small preview unless stopping during capture processing
                BackPanoramaParameter.instance().setNeedShowSmallPreview(false);
            }
        }
    }

    @Override
    public void onStart() {
        // The base start runs first, and the UI reset below follows it.
        super.onStart();
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        if (mContext.getMode().getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl) {
            BackPanoramaCaptureFlowImpl captureFlow = (BackPanoramaCaptureFlowImpl)mContext.getMode().getCaptureFlow();
            if (!captureFlow.getisInCaptureProcessing()) { // If current not in capturing-processing state, needing to reset UI and related parameters.
                // mContext.getContext() must be an Activity, because the guide bar is changed on
                // the UI thread.
                ActivityUtil.runOnUiThread(((Activity)mContext.getContext()), new Runnable() {
                    @Override
                    public void run() {
                        // Shown only when present and hidden, so repeated starts do not call
                        // onShow again.
                        if (mContext.getBackPanoramaGuideBar() != null && !mContext.getBackPanoramaGuideBar().isShown()){
                            mContext.getBackPanoramaGuideBar().setVisibility(View.VISIBLE);
                            mContext.getBackPanoramaGuideBar().onShow();
                        }
                    }
                });
                // These resets run on the calling thread and may finish before the posted guide
                // bar update.
                BackPanoramaParameter.instance().setDisplayPreviewUseFlag(false); // Draw preview frames to guidebar
                BackPanoramaParameter.instance().setDisplayPreviewDrawFlag(false); // Guidebar permission of drawing
                parameter.setGuideBarImage(null);
                parameter.setHintID(2131427873);
                // A single class-keyed notification tells listeners to pick up the cleared image
                // and the reset hint.
                parameter.notifyParameterChanged(BackPanoramaParameter.class, null);
            }
        }

    }

}
