package com.huawei.camera2.api.platform.service;

/**
 * Interface used for countDown.
 */
public interface CountDownService {

    /**
     * Adds a countDown callback.
     *
     * @param callback The countDown callback instance.
     */
    void addCallback(CountDownCallback callback);

    /**
     * Removes a countDown callback.
     *
     * @param callback The countDown callback instance.
     */
    void removeCallback(CountDownCallback callback);

    /**
     * Callback used to notify countDown timer status.
     */
    abstract class CountDownCallback {

        /**
         * notify when the countDown timer start.
         * @param second left countDown seconds.
         */
        public abstract void onCountDownStart(int second);

        /**
         * notify when the countDown timer stop.
         * @param second left countDown seconds.
         * @param isFinish whether it was a countDown finish or a forcibly stop.
         */
        public abstract void onCountDownStop(int second, boolean isFinish);
    }
}
