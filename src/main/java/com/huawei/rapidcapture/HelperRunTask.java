/*
 * Runnable that calls stopSelf on the held camera helper when run.
 */
package com.huawei.rapidcapture;

public final class HelperRunTask implements Runnable {
    public final AbstractCameraHelper helper;

    public HelperRunTask(AbstractCameraHelper singleCameraHelper) {
        this.helper = singleCameraHelper;
    }

    @Override
    public final void run() {
        this.helper.stopSelf();
    }
}
