package com.huawei.camera2.api.platform.service;

/**
 * Interface used to notify JPEG is processed.
 */
public interface JpegPreprocessBarrierService {

    /**
     * Add callback to listen to JPEG processing.
     *
     * @param callback The callback instance.
     */
    void addJpegPreprocessCallback(JpegPreprocessBarrierCallback callback);

    /**
     * Remove callback to listen to JPEG processing.
     *
     * @param callback The callback instance.
     */
    void removeJpegPreprocessCallback(JpegPreprocessBarrierCallback callback);

    /**
     * This class used to monitor JPEG processing.
     */
    public abstract class JpegPreprocessBarrierCallback {

        /**
         * When JPEG process finished.
         *
         * @param jpeg jpeg needs to be processed.
         * @param width width of the jpeg bitmap
         * @param height height of the jpeg bitmap
         * @param name      filePath
         * @param orientation   jpeg's orientation to save.
         * @return intercept the jpeg process or not.
         */
        public abstract boolean onJpegPreprocessed(byte[] jpeg, int width, int height, String name, int orientation);
    }
}
