/*
 * Wraps a ModePage and acts only in resume and pause. resume adds the video_thumbnail layout under
 * feature_entrance_root, hides three layers and five views. pause removes that root and shows the
 * same layers and views again. hide, show and the parameter and capture-state calls do nothing,
 * and back presses return false.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;

/**
 * WideApertureCaptureDisablePage hides the tips, shutter button and
 * indicator layers and several control views while it is shown.
 */
public class WideApertureCaptureDisablePage implements Page {
    private ModePage mPage;

    public WideApertureCaptureDisablePage(ModePage page) {
        mPage = page;
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState newState) {
    }

    @Override
    public void resume() {
        // The root id given to add here is the one pause passes to remove, so the two calls must
        // use the same id.
        mPage.add(R.layout.video_thumbnail, R.id.feature_entrance_root);
        mPage.getUiManager().hideLayers(UiManager.LayerId.TIPS);
        mPage.getUiManager().hideLayers(UiManager.LayerId.SHUTTER_BUTTON);
        mPage.getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
        mPage.getUiManager().hideViews(R.id.time_lapse_text,
                R.id.video_button, R.id.btn_video_camera_switcher,
                R.id.ui_session_voice_hint, R.id.btn_open_effect);
    }

    @Override
    public void pause() {
        mPage.remove(R.id.feature_entrance_root);
        mPage.getUiManager().showLayers(UiManager.LayerId.TIPS);
        mPage.getUiManager().showLayers(UiManager.LayerId.SHUTTER_BUTTON);
        mPage.getUiManager().showLayers(UiManager.LayerId.INDICATOR);
        // These five ids match the ones hidden in resume, so no view stays hidden after pause; the
        // two lists must be changed together.
        mPage.getUiManager().showViews(R.id.time_lapse_text,
                R.id.video_button, R.id.btn_video_camera_switcher,
                R.id.ui_session_voice_hint, R.id.btn_open_effect);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
