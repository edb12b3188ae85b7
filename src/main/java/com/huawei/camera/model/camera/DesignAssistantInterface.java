/*
 * Contract with init and release calls plus a parameter-change callback taking the same arguments
 * as CameraState.onParameterChanged.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;

public interface DesignAssistantInterface {

    void init();

    void release();

    void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately);

}
