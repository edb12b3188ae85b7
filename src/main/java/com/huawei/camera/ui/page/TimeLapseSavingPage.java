/*
 * While the save-progress layer is up, hides the preview controls and the whole shutter layer.
 * Pause removes the layer, shows the shutter layer and then shows the preview controls, undoing
 * resume in reverse order.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.ui.UiManager;

/**
 * Save start or end the save page..
 */
public class TimeLapseSavingPage extends AbstractPage {

    public TimeLapseSavingPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        hideUIInPreviewStateExceptShutter();
        // The shutter is hidden as a whole layer here, whereas the capturing page keeps it
        // visible.
        mPage.getUiManager().hideLayers(UiManager.LayerId.SHUTTER_BUTTON);
        mPage.add(R.layout.save_process, R.id.uilayer_save_process);
    }

    @Override
    public void pause() {
        mPage.remove(R.id.uilayer_save_process);
        mPage.getUiManager().showLayers(UiManager.LayerId.SHUTTER_BUTTON);
        showUIInPreviewState();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, and unlike the slow-shutter page it does not remove the save layer
        // on back.
        return false;
    }

    private void hideUIInPreviewStateExceptShutter() {
        mPage.getUiManager().hideViews(R.id.mode_bar, R.id.capture_mode, R.id.camera_combo,
                R.id.flash, R.id.gallery_layout, R.id.filter);
    }

    private void showUIInPreviewState() {
        mPage.getUiManager().showViews(R.id.mode_bar, R.id.capture_mode, R.id.camera_combo,
                R.id.gallery_layout, R.id.filter);
        mPage.getUiManager().showEffectLevelView();
    }
}
