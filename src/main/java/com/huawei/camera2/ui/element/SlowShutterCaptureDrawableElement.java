package com.huawei.camera2.ui.element;

/**
 * 慢门效果控制接口
 */
public interface SlowShutterCaptureDrawableElement {
    /**
     * 拍照后，开始显示慢门动画效果。
     * @param callback the callback for slow shutter
     */
    void start(SlowShutterExposureCallback callback);

    /**
     * 拍照结束后，结束慢门显示效果。
     */
    void stop();

    /**
     * Exposure status callback.
     */
    interface SlowShutterExposureCallback {
        /**
         * After photo taking, stop displaying slow shutter dynamic effect.
         */
        void onExposureEnd();
    }
}
