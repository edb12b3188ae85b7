/*
 * Adds the save-progress layer on resume and hides the mode, capture, combo, flash, filter and
 * shutter controls, then registers the exposure listener through the parent.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;

public class SlowShutterProcessPage extends SlowShutterPage {
    public SlowShutterProcessPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        mPage.add(R.layout.save_process, R.id.uilayer_save_process);
        mPage.getUiManager().hideViews(R.id.mode_bar, R.id.capture_mode, R.id.camera_combo, R.id.flash, R.id.filter,
                R.id.shutter_button);
        super.resume();
    }

    @Override
    public void pause() {

    }

}
