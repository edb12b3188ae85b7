package com.huawei.camera.ui.page;

import com.huawei.camera.R;

/**
 * The page hiding the shutter button while the camera is switching.
 *
 */
public class CameraSwitchingShutterButtonPage extends AbstractPage {

    /**
     * The constructor of CameraSwitchingShutterButtonPage.
     * @param page The mode page instance.
     */
    public CameraSwitchingShutterButtonPage(ModePage page) {
        super(page);
    }

    @Override
    public void resume() {
        // The shutter button is hidden for as long as this page stays resumed, and pause makes it
        // visible again.
        mPage.hide(R.id.shutter_button);
    }

    @Override
    public void pause() {
        mPage.show(R.id.shutter_button);
    }
}
