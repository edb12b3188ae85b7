package com.huawei.camera2.function.meiwo;

/**
 * preview capture callback interface.
 */
public interface IMeiwoCaptureCallback {
    /**
     * preview capture callback.
     * @param data preview frame data
     */
    void onPreviewFrame(byte[] data);
}
