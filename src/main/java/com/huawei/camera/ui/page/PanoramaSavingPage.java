/*
 * While a panorama is being saved, resume adds the saving layout and hides the preview controls
 * except the shutter. When front panorama beauty is supported it also hides the assist layer.
 * pause removes the layout and restores the same views and layers. super.resume runs last, so the
 * top-right popup layer is hidden too.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.ui.UiManager;

/**
 * Panorama saving page.
 *
 * Manage all of page operations related to panorama picture is being saved now.
 */
public class PanoramaSavingPage extends PanoramaPage {

    public PanoramaSavingPage(ModePage page) {
        super(page);
    }

    @Override
    public void resume() {
        mPage.add(R.layout.preview_panorama_saving, R.id.panorama_saving);
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mPage.getUiManager().hideLayers(UiManager.LayerId.ASSIST);
        }
        hideUIInPreviewStateExceptShutter();
        super.resume();
    }

    @Override
    public void pause() {
        mPage.remove(R.id.panorama_saving);
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mPage.getUiManager().showLayers(UiManager.LayerId.ASSIST);
        }
        showUIInPreviewState();
        super.pause();
    }
}
