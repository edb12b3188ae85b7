/*
 * While a time-lapse capture runs, adds and shows the capturing variant of the effect-level view
 * and hides every preview control except the shutter. Pause hides that view and shows the preview
 * controls again.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;

/**
 * when capturing need restore ui same as preview state
 */
public class TimeLapseCapturingPage extends AbstractPage {

    public TimeLapseCapturingPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        // The capturing layout is added under the effect_level id, and then that id is made
        // visible.
        mPage.add(R.layout.effect_level_capturing, R.id.effect_level);
        mPage.getUiManager().showViews(R.id.effect_level);
        hideUIInPreviewStateExceptShutter();
    }

    @Override
    public void pause() {
        mPage.getUiManager().hideViews(R.id.effect_level);
        // The effect-level view is hidden first, so that showUIInPreviewState can then ask the UI
        // manager to show its own effect-level view.
        showUIInPreviewState();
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
