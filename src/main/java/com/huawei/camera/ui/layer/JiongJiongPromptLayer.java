package com.huawei.camera.ui.layer;

import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.JiongJiongPromptPageFactory;

/**
 * The Class JiongJiongPromptLayer.
 */
public class JiongJiongPromptLayer extends AbstractLayer {

    /**
     * Instantiates a new jiongjiong prompt layer.
     *
     * @param factory the factory
     */
    public JiongJiongPromptLayer(JiongJiongPromptPageFactory factory) {
        super(factory);
    }

    @Override
    public void onPause() {
        // When already on the empty page the base pause is skipped, so that page is not paused and
        // resumed again.
        if (!(mPage instanceof EmptyPage)) {
            super.onPause();
        }
        // The state is cleared on both paths.
        mCaptureState = null;
    }
}
