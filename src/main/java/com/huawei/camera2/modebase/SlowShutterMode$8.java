/*
 * Runs the main-thread part of starting a slow-shutter capture; the mode queues it from its
 * capture-process-started callback. Unless the mode is already deactivated, it shows the
 * full-screen capture view and moves accessibility focus to the long-exposure shutter. It then
 * starts the timer and exposure hooks, starts the exposure animation when the shutter element
 * supports it, and posts a further main-thread task. A separate static entry logs the on-screen
 * rectangles of the long-exposure shutter and the main shutter button.
 */
package com.huawei.camera2.modebase;

import android.graphics.Rect;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

class SlowShutterMode$8 implements Runnable {
    final SlowShutterMode slowShutterMode;

    SlowShutterMode$8(SlowShutterMode mode) {
        slowShutterMode = mode;
    }

    // Entry point for the main-thread task that logs the shutter button positions.
    public static void logShutterRects(SlowShutterMode$8 runnable) {
        runnable.logRects();
    }

    private void logRects() {
        // Both views must exist before their on-screen bounds are read; otherwise nothing is
        // logged. Each rectangle is written as top/bottom/left/right.
        if (slowShutterMode.longExposureShutter != null) {
            if (slowShutterMode.uiController != null && slowShutterMode.uiController.getShutterButton() != null) {
                Rect longExposureShutterRect = DevkitUiUtil.getLocationOnScreen(slowShutterMode.longExposureShutter);
                Rect shutterButtonRect = DevkitUiUtil.getLocationOnScreen(slowShutterMode.uiController.getShutterButton());
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("longExposureShutterRect's location:")
                        .append(longExposureShutterRect.top).append("/")
                        .append(longExposureShutterRect.bottom).append("/").append(longExposureShutterRect.left).append("/")
                        .append(longExposureShutterRect.right).append(System.lineSeparator())
                        .append("ShutterButtonRect's location:").append(shutterButtonRect.top).append("/")
                        .append(shutterButtonRect.bottom).append("/").append(shutterButtonRect.left).append("/"),
                        shutterButtonRect.right, SlowShutterMode.TAG);
            }
        }
    }

    @Override
    public void run() {
        // Stops here once deactive has set the flag, so no capture UI appears for a mode that has
        // already left.
        if (slowShutterMode.isDeactived) {
            return;
        }

        if (slowShutterMode.uiController != null) {
            slowShutterMode.uiController.showFullScreenView(slowShutterMode.provider);
        }
        slowShutterMode.setLongExposureShutterFocuse();
        slowShutterMode.onTimerStart();
        slowShutterMode.onExposureBegin();
        slowShutterMode.onShowLightningImageList();
        // The animation starts only for shutter elements that support exposure, and gets the
        // mode's exposure callback; other elements skip this step.
        if (slowShutterMode.slowShutterCaptureDrawableElement instanceof ModeConfiguration.ShutterButtonExposure) {
            ((ModeConfiguration.ShutterButtonExposure) slowShutterMode.slowShutterCaptureDrawableElement).start(slowShutterMode.slowShutterExposureCallback);
        }

        // Posted after every UI step above, so it runs after them on the main thread.
        HandlerThreadUtil.runOnMainThread(new CaptureRunnable(this, 0));
    }

}
