package com.huawei.camera2.function.ixdezo.encoder;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Callback for Recorder
 *
 */
public interface IRecordCallback {
    /**
     * Recorder start call
     * @param result
     *      start result
     */
    public void onRecorderStart(boolean result);

    /**
     * Recorder complete call
     * @param result
     *      true    recorder work normally
     *      false   recorder failed
     * @param frameList
     *      The saved bitmap list
     */
    public void onRecorderComplete(boolean result, List<Bitmap> frameList);

    /**
     * Recorder process call
     * @param process
     *      new process
     */
    public void onRecorderProcess(int process);

    /**
     * Recorder error call
     * @param what
     *      error code
     */
    public void onRecorderError(int what);
}
