/*
 * A video recording page that hides the pro-mode control bar while it is resumed and shows it
 * again on pause.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.video.VideoMode;

public class ProVideoRecordingPage extends VideoRecordingPage {

    public ProVideoRecordingPage(ModePage page, VideoMode videoMode) {
        super(page, videoMode);
    }

    @Override
    public void resume() {
        super.resume();
        mUiManager.hideViews(R.id.pro_mode_control_bar);
    }

    @Override
    public void pause() {
        super.pause();
        mUiManager.showViews(R.id.pro_mode_control_bar);
    }

    /**
     * Control-bar requests show the pro-mode bar through the mode page's UiManager.
     */
    @Override
    protected void showControlBar() {
        mPage.getUiManager().showViews(R.id.pro_mode_control_bar);
    }

}
