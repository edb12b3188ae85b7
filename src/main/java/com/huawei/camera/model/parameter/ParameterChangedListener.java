package com.huawei.camera.model.parameter;

/**
 * Parameter Change listener.
 *
 */

public interface ParameterChangedListener {

    /**
     * Notify that parameter has changed.
     *
     * @param parameter the new parameter
     */
    void onParameterChanged(Parameter parameter, boolean setDeviceImmediately);
}
