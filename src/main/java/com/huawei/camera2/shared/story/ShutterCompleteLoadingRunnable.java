/*
 * When run, finishes the loading animation on the shutter button drawable, reaching the controller
 * through the capture callback's outer field. This is the second of the two calls that
 * ShutterLoadingRunnable makes together.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.shared.story.StoryController.StoryCaptureCallback;

public final class ShutterCompleteLoadingRunnable
        implements Runnable {
    public final StoryCaptureCallback owner;

    public ShutterCompleteLoadingRunnable(StoryCaptureCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StoryCaptureCallback parent = owner;
        StoryController toplvclass = parent.outer;

        toplvclass.modeConfiguration.getShutterButtonDrawable().completeLoading();
    }
}
