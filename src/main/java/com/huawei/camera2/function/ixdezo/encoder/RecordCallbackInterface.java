package com.huawei.camera2.function.ixdezo.encoder;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Callbacks reporting start, progress, completion and errors of a twins-video recording.
 */
public interface RecordCallbackInterface {
    /**
     * when record start.
     *
     * @param success record start result
     */
    void onRecorderStart(boolean success);

    /**
     * when record complete.
     *
     * @param success record complete result
     * @param cameraOneSelectedThumbs cameraOne Selected Thumbs
     */
    void onRecorderComplete(boolean success, List<Bitmap> cameraOneSelectedThumbs);

    /**
     * on record process.
     *
     * @param progress progress
     */
    void onRecorderProcess(int progress);

    /**
     * on record error.
     *
     * @param status error code
     */
    void onRecorderError(int status);
}
