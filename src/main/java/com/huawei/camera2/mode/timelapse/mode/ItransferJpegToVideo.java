/*
 * Callbacks through which an encoder reports an error code or a finished transfer.
 */
package com.huawei.camera2.mode.timelapse.mode;

public interface ItransferJpegToVideo {
    void onError(int error);

    void onTransferFinished(boolean isSucc, long presentationTimeUs);
}
