package com.huawei.camera2.mode.livephoto;

/**
 * interface ITaskTimeOutDetectorCallback.
 *
 */
public interface ITaskTimeOutDetectorCallback<T> {
    /**
     * Interface called when task timeout occurs.
     *
     * @param t the task which timeout occurs
     */
    void onTimeOut(T t);
}
