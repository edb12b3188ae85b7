package com.huawei.camera2.api.platform.service;

/**
 * The service for switching wide aperture photo/video.
 */
public interface SwitchWideApertureService {
    /**
     * add switchWideAperture callback .
     * @param callback  callback
     */
    void addSwitchWideApertureCallback(SwitchWideApertureCallback callback);

    /**
     * remove callback
     * @param callback callback
     */
    void removeSwitchWideApertureCallback(SwitchWideApertureCallback callback);

    /**
     * switchWideAperture callback.
     */
    public abstract class SwitchWideApertureCallback {
        /**
         * switchWideAperture call back.
         */
        public abstract void switchWideAperture();
    }
}
