package com.huawei.camera2.api.plugin.core;

/**
 * Defines the image data to be processed, including bytes, width, and height.
 *
 */
public class CaptureImage {
    /**
     * The image width
     */
    private int width;
    /**
     * The image height
     */
    private int height;
    /**
     * The image data
     */
    private byte[] data;
    /**
     * The row stride
     */
    private int rowStride;
    /**
     * The pixel stride
     */
    private int pixelStride;

    /**
     * To use a builder model to build the CaptureImage
     *
     * @return {@link CaptureImage}
     */
    public static CaptureImage builder() {
        // Each call returns a new instance; the setters return that same instance so calls can be
        // chained.
        return new CaptureImage();
    }

    /**
     * Sets the width to Capture image
     *
     * @param width
     * @return {@link CaptureImage}
     */
    public CaptureImage setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * @see CaptureImage#width
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the height to Capture image
     *
     * @param height
     * @return {@link CaptureImage}
     */
    public CaptureImage setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * @see CaptureImage#height
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the byte array to Capture image
     *
     * @param data image byte array
     * @return {@link CaptureImage}
     */
    public CaptureImage setData(byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * @see CaptureImage#data
     *
     * @return
     */
    public byte[] getData() {
        // A null array, whether never set or cleared by release(), comes back as an empty array so
        // callers need no null check.
        if (this.data == null) {
            return new byte[0];
        }

        return data;
    }

    /**
     * Sets the rowStride to Capture image
     *
     * @param rowStride
     * @return
     */
    public CaptureImage setRowStride(int rowStride) {
        this.rowStride = rowStride;
        return this;
    }

    /**
     * @see CaptureImage#rowStride
     *
     * @return
     */
    public int getRowStride() {
        return rowStride;
    }

    /**
     * Sets the pixelStride to Capture image
     *
     * @param pixelStride
     * @return
     */
    public CaptureImage setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
        return this;
    }

    /**
     * @see CaptureImage#pixelStride
     *
     * @return
     */
    public int getPixelStride() {
        return pixelStride;
    }

    /**
     * Releases the data resource,sets the data to null,
     * to facilitate garbage collection
     *
     */
    public void release() {
        // After this, getData() returns an empty array, while width, height and strides are kept.
        this.data = null;
    }
}
