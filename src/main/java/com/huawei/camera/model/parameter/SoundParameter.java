/*
 * Holds the SoundController passed to the constructor as its value and forwards play requests to
 * it. Both play methods call mValue directly, so they need a non-null value.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.controller.SoundController;
import com.huawei.camera.model.CameraContext;

public class SoundParameter extends AbstractParameter<SoundController> {
    public SoundParameter(CameraContext cameraContext,
                          SoundController soundController) {
        super(cameraContext);
        set(soundController);
    }

    public void playSound(int soundId) {
        mValue.playSound(soundId);
    }

    public void playBurstSound(boolean playSound) {
        mValue.playBurstSound(playSound);
    }
}
