package com.huawei.camera2.mode.livephoto;

/**
 * interface ITaskTimeOutDetector.
 *
 */
public interface ITaskTimeOutDetector<T> extends ITaskTimeOutDetectorCallback<T> {
    /**
     * Forward function to detect if task occurs timeout.
     *
     * @param t the task start to detect timeout
     */
    void addTaskDetect(T t);

    /**
     * Forward function to remove detect task.
     *
     * @param t task be removed
     */
    void removeTaskDetect(T t);
}
