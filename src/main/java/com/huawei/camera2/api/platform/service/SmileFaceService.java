package com.huawei.camera2.api.platform.service;

/**
 * smile face characteristics callback service.
 */


public interface SmileFaceService {

    /**
     * listener of smile face.
     */
    abstract class SmileFaceCallback {
        /**
         * when smile face detected,do something.
         */
        public abstract void onSmileFaceDetected();
    }

    /**
     * add the smile face listener.
     *
     * @param callback The smile face callback.
     */
    void addSmileFaceCallback(SmileFaceCallback callback);

    /**
     * remove the smile face listener.
     * @param callback The smile face callback.
     */
    void removeSmileFaceCallback(SmileFaceCallback callback);

}
