/*
 * Stand-in for com.huawei.hiai.vision.common.VisionCallback of the maker's HiAI vision SDK: told the result of a
 * detection.
 */
package com.huawei.hiai.vision.common;

/**
 * Told the result, the progress or the failure of a detection.
 *
 * @param <T> the result type
 */
public interface VisionCallback<T> {
    /**
     * Called with the result.
     *
     * @param result the result
     */
    void onResult(T result);

    /**
     * Called with the progress.
     *
     * @param progress the progress, from 0 to 1
     */
    void onProcessing(float progress);

    /**
     * Called when the detection failed.
     *
     * @param error the error code
     */
    void onError(int error);
}
