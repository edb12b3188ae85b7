/*
 * Routes a feature value change by kind: kind 0 casts target to TimeLapseController and passes on
 * the new interval value, and any other kind casts target to StoryController and passes on only
 * the updateParameterNow flag.
 */
package app.timelapse;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.shared.story.StoryController;

/**
 * Feature value changed listener dispatching to the time lapse controller or the story controller.
 */
public final class ValueChangedListener implements UiServiceInterface.OnFeatureValueChangedListener {
    public final int kind;
    public final Object target;

    public ValueChangedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onValueChanged(String value, boolean updateParameterNow) {
        // target must match kind, because a mismatched pair fails at the cast.
        switch (kind) {
            case 0:
                TimeLapseController.onIntervalValueChanged((TimeLapseController) target, value);
                return;
            default:
                StoryController.onTimerCaptureChanged((StoryController) target, updateParameterNow);
                return;
        }
    }
}
