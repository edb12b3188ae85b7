package com.huawei.camera.ui.layer;

import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.FrontTimerPageFactory;

/**
 * The layer for timer at front camera.
 */
public class FrontTimerLayer extends AbstractLayer {

    /**
     * Instantiates a new frontTimer layer.
     *
     * @param factory the factory
     */
    public FrontTimerLayer(FrontTimerPageFactory factory) {
        super(factory);
    }

    @Override
    public void onPause() {
        // When already on the empty page the base pause is skipped entirely, so that page is
        // neither paused nor resumed again.
        if (!(mPage instanceof EmptyPage)) {
            super.onPause();
        }
        // The state is cleared on both paths.
        mCaptureState = null;
    }
}
