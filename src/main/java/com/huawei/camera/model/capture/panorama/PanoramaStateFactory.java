package com.huawei.camera.model.capture.panorama;

import com.huawei.camera.model.capture.CaptureMode;

/**
 * 
 * Describer Factory with the task of creating new PanoramaState instances for any specific PanoramaMode.
 */
public interface PanoramaStateFactory {

    /**
     * Returns the state instance of the given class for this parent mode.
     */
    public PanoramaCaptureState getState(CaptureMode parent, Class<?> clazz);
}
