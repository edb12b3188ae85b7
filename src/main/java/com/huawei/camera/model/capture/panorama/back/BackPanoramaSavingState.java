package com.huawei.camera.model.capture.panorama.back;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;

/**
 * Uses all of the base saving behaviour. It exists so the factory returns a back-camera type for
 * the saving state.
 */
public class BackPanoramaSavingState extends PanoramaSavingState {

    /**
	 * Constructor to create back panorama saving state.
	 * 
	 * @param mode capture mode.
	 */
    public BackPanoramaSavingState(CaptureMode mode) {
        super(mode);
    }

}
