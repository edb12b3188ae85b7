package com.huawei.camera.ui.page;

import com.huawei.camera.R;

/**
 * The page shown while the camera is switching.
 *
 */
public class CameraSwitchingMainPage extends AbstractPage {

    /**
     * The constructor of CameraSwitchingMainPage.
     * @param page The mode page instance.
     */
    public CameraSwitchingMainPage(ModePage page) {
        super(page);
    }

    /**
     * This page leaves the shared mode page visible on hide and show; it only toggles the two
     * views below.
     */
    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    @Override
    public void resume() {
        // These views stay hidden while switching, and pause shows them again in the same pairing.
        mPage.hide(R.id.pic_hdr_layout);
        mPage.hide(R.id.beauty_mode_button_bar);
    }

    @Override
    public void pause() {
        mPage.show(R.id.pic_hdr_layout);
        mPage.show(R.id.beauty_mode_button_bar);
    }
}
