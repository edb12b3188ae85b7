package com.huawei.camera2.api.platform.service;

/**
 * Interface used to notify JPEG is completed.
 */
public interface JpegProcessService {

    /**
     * Add callback to listen to JPEG processing.
     * @param callback The callback instance.
     */
    void addJpegProcessCallback(JpegProcessCallback callback);

    /**
     * Remove callback to listen to JPEG processing.
     * @param callback The callback instance.
     */
    void removeJpegProcessCallback(JpegProcessCallback callback);

    /**
     * This class used to monitor JPEG processing.
     */
    public abstract class JpegProcessCallback {
        /**
         * When JPEG process finished.
         * @param jpeg jpeg needs to be processed.
         * @param name filePath
         * @param orientation process orientation
         * @return the processed jpeg data.
         */
        public abstract byte[] onJpegProcessed(byte[] jpeg, String name, int orientation);

        /**
         * Notify when the data save finished.
         * @param filePath data save path
         */
        public abstract void onCaptureDataSaved(String filePath);
    }
}
