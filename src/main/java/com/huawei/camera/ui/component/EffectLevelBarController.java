package com.huawei.camera.ui.component;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.ui.element.EffectLevelBar;

/**
 * The Class EffectLevelBarController.
 */
public class EffectLevelBarController {
    /**
     * May be null when the view is not found; every method below then does nothing.
     */
    private EffectLevelBar mEffectLevelBar;

    /**
     * Instantiates a new effect level bar controller.
     *
     * @param cameraActivity
     *            the camera activity
     */
    public EffectLevelBarController(CameraActivity cameraActivity) {
        // The bar is found or inflated once here, so later calls all act on this one instance.
        this.mEffectLevelBar = (EffectLevelBar) cameraActivity.findOrInflateView(R.id.effects_plus_level_bar);
    }

    /**
     * Resume.
     */
    public void resume() {
        if (mEffectLevelBar != null) {
            mEffectLevelBar.resume();
        }
    }

    /**
     * Pause.
     */
    public void pause() {
        if (mEffectLevelBar != null) {
            mEffectLevelBar.pause();
        }
    }

    /**
     * Hide.
     */
    public void hide() {
        if (mEffectLevelBar != null) {
            mEffectLevelBar.hide();
        }
    }

    /**
     * Show.
     */
    public void show() {
        if (mEffectLevelBar != null) {
            mEffectLevelBar.show();
        }
    }

    /**
     * Checks if is shown.
     *
     * @return true, if is shown
     */
    public boolean isShown() {
        // With no bar present this reports false instead of failing.
        return mEffectLevelBar != null ? mEffectLevelBar.isShown() : false;
    }
}
