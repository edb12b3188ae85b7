package com.huawei.camera.model.capture.panorama.algo;

/**
 * To save taken pictures.
 */
public interface StillImageData {

    /**
     * Get picture status.
     *
     * @return: status
     */
    public int getStatus();

    /**
     * Get picture id.
     *
     * @return: picture id
     */
    public int getPictureID();

    /**
     * Set the still image data.
     *
     * @param bytes
     *            : image bytes
     */
    public void setStillImageData(byte[] bytes);
}
