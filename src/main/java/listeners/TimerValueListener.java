package listeners;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.shared.story.StoryController;

/**
 * Listener of the timer capture feature value of the story mode.
 */
public final class TimerValueListener implements UiServiceInterface.OnFeatureValueChangedListener {
    private final StoryController controller;

    /**
     * What the listener reports: 1 is the timer capture value.
     */
    private final int kind;

    /**
     * Creates the listener.
     *
     * @param controller the story controller told of the change
     * @param kind what the listener reports
     */
    public TimerValueListener(StoryController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(String newValue, boolean isFromUI) {
        // Any other kind ignores the change, so a listener built with another kind does nothing.
        if (kind == 1) {
            // The new value is not passed on; the controller only learns of a change and whether
            // the UI made it.
            StoryController.onTimerCaptureChanged(controller, isFromUI);
        }
    }
}
