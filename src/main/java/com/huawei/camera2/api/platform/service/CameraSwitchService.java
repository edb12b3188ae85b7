package com.huawei.camera2.api.platform.service;

/**
 * CameraSwitchService for register callback.
 */
public interface CameraSwitchService {
    /**
     * register camera switch callback.
     *
     * @param callback callback
     */
    void addCameraSwitchCallback(CameraSwitchCallback callback);

    /**
     * unregister camera switch callback.
     *
     * @param callback callback
     */
    void removeCameraSwitchCallback(CameraSwitchCallback callback);

    /**
     * CameraSwitchCallback.
     */
    abstract class CameraSwitchCallback {
        /**
         * when camera switch begin notify.
         *
         * @param cameraId switch camera id
         */
        public abstract void onCameraSwitchBegin(String cameraId);

        /**
         * when camera switch end notify.
         *
         * @param cameraId switch camera id
         */
        public abstract void onCameraSwitchEnd(String cameraId);
    }
}
