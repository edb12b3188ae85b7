package com.huawei.camera.ui.layer;

import com.huawei.camera.ui.page.MainPageFactory;
import com.huawei.camera.ui.page.VideoRecordingPage;

/**
 * The Class MainLayer.
 */
public class MainLayer extends AbstractLayer {

    /**
     * Instantiates a new main layer.
     *
     * @param factory the factory
     */
    public MainLayer(MainPageFactory factory) {
        super(factory);
    }

    @Override
    public void onPause() {
        // Only a video recording page is paused and replaced by the empty page; any other page
        // keeps running through pause, and mCaptureState is kept.
        if (mPage instanceof VideoRecordingPage) {
            super.onPause();
        }
    }
}
