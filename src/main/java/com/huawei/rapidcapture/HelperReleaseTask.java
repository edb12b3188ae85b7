/*
 * Runnable that calls AbstractCameraHelper.removeView on the held helper whenever it runs.
 */
package com.huawei.rapidcapture;

public final class HelperReleaseTask implements Runnable {
    public final AbstractCameraHelper helper;

    public HelperReleaseTask(AbstractCameraHelper singleCameraHelper) {
        this.helper = singleCameraHelper;
    }

    @Override
    public final void run() {
        AbstractCameraHelper.removeView(this.helper);
    }
}
