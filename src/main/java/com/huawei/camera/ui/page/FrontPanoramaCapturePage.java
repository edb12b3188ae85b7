/*
 * Adds the panorama capture controls while this page is resumed and removes them on pause. When
 * the front panorama beauty feature is supported, the luma seek bar is hidden for that span, and
 * the preview UI except the shutter is hidden until pause shows it again.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;

public class FrontPanoramaCapturePage extends PanoramaPage {

    protected FrontPanoramaCapturePage(ModePage mPage) {
        super(mPage);
    }

    @Override
    public void resume() {
        mPage.add(R.layout.panorama_capture_control, R.id.panorama_capture_control);
        // hide beauty when support
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mPage.getUiManager().findViewById(R.id.luma_seek_bar).setVisibility(View.GONE);
        }
        // Called after the controls are added and before super.resume, so the parent page resumes
        // with only the shutter left visible.
        hideUIInPreviewStateExceptShutter();
        super.resume();
    }

    @Override
    public void pause() {
        mPage.remove(R.id.panorama_capture_control);
        // show beauty when support
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mPage.getUiManager().findViewById(R.id.luma_seek_bar).setVisibility(View.VISIBLE);
        }
        // show ui when back
        showUIInPreviewState();
        super.pause();
    }
}
