/*
 * Holds a Boolean value with only the base-class behaviour, adding no methods of its own.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

/**
 * for Chinese Jiongjiong.
 *
 */
public class JiongJiongPromptParameter extends AbstractParameter<Boolean> {
    public JiongJiongPromptParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
