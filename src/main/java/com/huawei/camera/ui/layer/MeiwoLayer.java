/*
 * Keeps a page layer whose page can outlive a pause. When an AbstractMeiwoPage resumes, the shared
 * HoldMeiwoStateParameter in the camera context is set to hold, and every page change resets it.
 * While hold is set, onPause only pauses the current page instead of running the base layer's
 * pause.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoPage;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.ui.page.AbstractPageFactory;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.util.Log;

public class MeiwoLayer extends AbstractLayer {
    private static final String TAG = "CAMERA3_" + MeiwoLayer.class.getSimpleName();

    private CameraContext mCameraContext;

    public MeiwoLayer(AbstractPageFactory factory, CameraContext cameraContext) {
        super(factory);
        mCameraContext = cameraContext;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        // With hold set, the base onPause is skipped and only mPage.pause() runs, so the layer
        // keeps its current page; mPage may be null here, hence the check.
        if (!isHoldState()) {
            super.onPause();
        } else {
            if (mPage != null) {
                mPage.pause();
            }
        }
    }

    private boolean isHoldState() {
        boolean result = false;

        // A missing parameter counts as not held.
        HoldMeiwoStateParameter holdMeiwoState = mCameraContext.getParameter(HoldMeiwoStateParameter.class);
        if (holdMeiwoState != null && holdMeiwoState.isHold()) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onPageChanged(Page currentPage) {
        super.onPageChanged(currentPage);
        Log.v(TAG, "onPageChanged reset meiwo page.");
        // This runs after the base handling, so each page switch clears the hold; onPageResumed
        // sets it again only when the new page is an AbstractMeiwoPage.
        mCameraContext.getParameter(HoldMeiwoStateParameter.class).reset();
    }

    @Override
    protected void onPageResumed(Page currentPage) {
        super.onPageResumed(currentPage);
        if (currentPage instanceof AbstractMeiwoPage) {
            Log.v(TAG, "onPageResumed hold meiwo page.");
            mCameraContext.getParameter(HoldMeiwoStateParameter.class).hold();
        }
    }
}
