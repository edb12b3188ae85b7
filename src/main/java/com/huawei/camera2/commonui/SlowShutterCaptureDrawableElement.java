package com.huawei.camera2.commonui;

/**
 * This interface is used to start and stop exposure with ring bar drawing.
 *
 */
public interface SlowShutterCaptureDrawableElement {
    /**
     * start exposure and ring bar drawing.
     *
     * @param callback the callback to notify exposure end.
     */
    void start(SlowShutterExposureCallback callback);

    /**
     * stop exposure and ring bar drawing.
     */
    void stop();

    /**
     * This interface is used to notify when exposure completes.
     *
     */
    interface SlowShutterExposureCallback {
        /**
         * The callback for exposure end.
         */
        void onExposureEnd();
    }
}
