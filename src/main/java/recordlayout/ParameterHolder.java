package recordlayout;

import android.content.Context;

import androidx.annotation.Nullable;

import com.huawei.camera2.controller.recordswitchface.ShutterPauseLayoutManager;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;

/**
 * The shutter and pause layout of the record switch face controller: the {@link ShutterPauseLayoutManager} under the
 * names that the controller uses, with the combined button's state.
 */
public final class ParameterHolder extends ShutterPauseLayoutManager {
    /**
     * Finds the shutter and pause views of the activity.
     *
     * @param context the camera activity
     */
    public void initLayout(@Nullable Context context) {
        // A null context is passed on unchanged to initBasicViews.
        initBasicViews(context);
    }

    /**
     * Sets the pause button (the switch out circle).
     *
     * @param switchOutView the pause button
     */
    public void setSwitchOutView(@Nullable CameraSwitchOutCircleView switchOutView) {
        // A null button is passed on unchanged to setPauseButton.
        setPauseButton(switchOutView);
    }

    /**
     * Puts the shutter and pause buttons back to their normal layout.
     */
    public void resetLayout() {
        // Both the shutter and the pause button return to their normal layout.
        layoutToNormal();
    }

    /**
     * Makes the combined shutter and pause button active.
     */
    public void enableCombinedButton() {
        // Same delegate call as disableCombinedButton; true makes the button active.
        getShutterDrawableDelegate().switchButtonStatus(true);
    }

    /**
     * Makes the combined shutter and pause button inactive.
     */
    public void disableCombinedButton() {
        // false makes the button inactive.
        getShutterDrawableDelegate().switchButtonStatus(false);
    }
}
