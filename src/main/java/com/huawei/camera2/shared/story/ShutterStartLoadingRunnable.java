/*
 * When run, starts the loading animation on the shutter button drawable, using the controller
 * reached through the capture callback. ShutterCompleteLoadingRunnable calls completeLoading on
 * the same drawable to end it.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.shared.story.StoryController.StoryCaptureCallback;

public final class ShutterStartLoadingRunnable
        implements Runnable {
    public final StoryCaptureCallback owner;

    public ShutterStartLoadingRunnable(StoryCaptureCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StoryCaptureCallback parent = owner;
        StoryController toplvclass = parent.outer;

        toplvclass.modeConfiguration.getShutterButtonDrawable().startLoading();
    }
}
