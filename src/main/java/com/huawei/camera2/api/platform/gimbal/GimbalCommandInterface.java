package com.huawei.camera2.api.platform.gimbal;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Interface used to execute commands for Gimbal SDK.
 */
public interface GimbalCommandInterface {

    /**
     * Start Gimbal to automatic tracking for the object inside the specified {@link Rect}.
     *
     * @param previewArea the tracking region on the preview area.
     * @param params the parameters used for Gimbal tracking object.
     */
    void runGimbalTracking(Rect previewArea, @NonNull GimbalTrackingParam params);

    /**
     * Stop the Gimbal tracking mode.
     */
    void stopGimbalTracking();

    /**
     * Start the one click mode, such as video shot or video panorama.
     *
     * @param points the GimbalPathPosition objects used in the PATH mode.
     * @param mode the tripod mode, used to do the gimbal "One Click" movement.
     * @param slowDown is used to decide whether to enable slow motion or not.
     */
    void startStory(List<GimbalPathPosition> points, int mode, boolean slowDown);

    /**
     * Exit the one click mode, such as video shot or video panorama.
     */
    void stopStory();
}
