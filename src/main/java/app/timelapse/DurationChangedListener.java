/*
 * Forwards each duration value change to TimeLapseController.onDurationValueChanged for the
 * controller it was built with; the updateParameterNow flag is ignored.
 */
package app.timelapse;

import com.huawei.camera2.api.uiservice.UiServiceInterface;

public final class DurationChangedListener implements UiServiceInterface.OnFeatureValueChangedListener {
    public final TimeLapseController controller;

    public DurationChangedListener(TimeLapseController controller) {
        this.controller = controller;
    }

    @Override
    public void onValueChanged(String value, boolean updateParameterNow) {
        TimeLapseController.onDurationValueChanged(controller, value);
    }
}
