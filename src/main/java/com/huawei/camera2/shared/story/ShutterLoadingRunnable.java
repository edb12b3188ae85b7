/*
 * Starts and at once completes the shutter button drawable's loading animation in one task,
 * reaching the controller through the capture callback. ShutterStartLoadingRunnable and
 * ShutterCompleteLoadingRunnable split these two calls into separate tasks.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.shared.story.StoryController.StoryCaptureCallback;

public final class ShutterLoadingRunnable
        implements Runnable {
    public final StoryCaptureCallback owner;

    public ShutterLoadingRunnable(StoryCaptureCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StoryCaptureCallback parent = owner;
        StoryController toplvclass = parent.outer;

        toplvclass.modeConfiguration.getShutterButtonDrawable().startLoading();
        toplvclass.modeConfiguration.getShutterButtonDrawable().completeLoading();
    }
}
