package com.huawei.camera2.function.focus.operation;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;

/**
 * Passes camera characteristics and the current mode to an implementation.
 */
public interface ParameterSetter {

    /**
     * set characteristics
     *
     * @param characteristics characteristics
     */
    void setCharacteristics(SilentCameraCharacteristics characteristics);

    /**
     * set mode
     *
     * @param mode mode
     */
    void setMode(Mode mode);

}
