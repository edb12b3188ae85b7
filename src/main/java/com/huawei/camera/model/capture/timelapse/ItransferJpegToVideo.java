/*
 * Callbacks TimeLapseMode hands to AvcEncoder to hear of a finished transfer or errors.
 */
package com.huawei.camera.model.capture.timelapse;

public interface ItransferJpegToVideo {
    public void onTransferFinished();

    public void onError(int msg);
}
