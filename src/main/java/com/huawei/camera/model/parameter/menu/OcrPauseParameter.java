package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

/**
 * parameter use to define ocr pause state.
 */
public class OcrPauseParameter extends AbstractParameter<OcrPauseParameter.PAUSESTATE> {

    /**
     * ocr pause state
     */
    public enum PAUSESTATE {
        /**
         * NORMAL is the state set at construction.
         */
        NORMAL, PAUSE, CONTINUE
    }

    public OcrPauseParameter(CameraContext cameraContext) {
        super(cameraContext);
        set(PAUSESTATE.NORMAL);
    }
}
