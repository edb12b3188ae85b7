package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * Interface for page.
 */
public interface Page {

    /**
     * Hide what this page has controlled.
     */
    void hide();

    /**
     * Resume from hide.
     */
    void show();

    /**
     * When this page get visible, do something such as hide something, show some
     * resume something which previous opened, excluding something which
     * assume open only once after setContentView.
     */
    void resume();

    /**
     * When this page ended, do something such as resume something who has
     * hidden.
     */
    void pause();

    /**
     * Notify page that parameter changed.
     * @param param the parameter changed
     * @param refresh must set new value to device immediately
     */
    void onParameterChanged(Parameter param, boolean refresh);

    /**
     * Notify page that capture state changed.
     * @param state new state.
     */
    void onCaptureStateChanged(CaptureState state);

    /**
     * Handle the back button press notification.
     * @return true if the Page handles the back; false otherwise
     */
    boolean onBackPressed();

}
