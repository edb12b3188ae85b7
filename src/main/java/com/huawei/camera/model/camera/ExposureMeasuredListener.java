package com.huawei.camera.model.camera;

/**
 * This interface is used to get exposure time of a picture which has been measured.
 */
public interface ExposureMeasuredListener {
    /**
     * Called when exposure time of a picture has been measured.
     * @param time The exposure time of the picture.
     */
    void onExposureMeasured(int time);
}
