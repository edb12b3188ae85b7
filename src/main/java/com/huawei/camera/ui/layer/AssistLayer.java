package com.huawei.camera.ui.layer;

import com.huawei.camera.ui.page.AssistPageFactory;
import com.huawei.camera.ui.page.BestPhotoProcessPage;
import com.huawei.camera.ui.page.objectrecognition.ObjectRecognitionProcessPage;

/**
 * The Class AssistLayer.
 */
public class AssistLayer extends AbstractLayer {

    /**
     * Instantiates a new assist layer.
     *
     * @param factory the factory
     */
    public AssistLayer(AssistPageFactory factory) {
        super(factory);
    }

    @Override
    public void onPause() {
        mPage.pause();
        // If the yuv bestphoto process is in progress, not reset to empty page
        if (!(mPage instanceof BestPhotoProcessPage)
                && !(mPage instanceof ObjectRecognitionProcessPage)) {
            // A best photo or object recognition processing page stays installed (paused only) so
            // the work in progress is not replaced by the empty page.
            mPage = mFactory.getEmptyPage();
            mPage.resume();
        }

        // The state is cleared in every case, so the next hide or page change animation sees a
        // null previous state.
        mCaptureState = null;
    }
}
