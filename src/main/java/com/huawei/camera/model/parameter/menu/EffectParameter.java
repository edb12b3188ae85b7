/*
 * Sends the chosen colour effect, and its level when the level option is supported, to the camera.
 * queryCapability stores the device's effect list, which apply then reads, so it must run first. A
 * value the device does not list is sent as "none".
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.ui.menu.EffectLevelParameter;

import java.util.List;

/**
 * This class provides effect information.
 */
public class EffectParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mSupports;

    public static final String KEY_EFFECT_NONE = "none";

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public EffectParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        EffectLevelParameter effectLevelParameter = mCameraContext
                .getParameter(EffectLevelParameter.class);
        // The level is read from the separate level parameter and parsed as an integer before the
        // effect is set.
        if (effectLevelParameter != null && effectLevelParameter.isSupported()) {
            camera.setEffectLevel(Integer.parseInt(effectLevelParameter.get()));
        }
        // Example: device lists "none" and "mono", value "sepia" gives "none".
        if (!mSupports.contains(this.get())) {
            camera.setEffect(KEY_EFFECT_NONE);
        } else {
            camera.setEffect(this.get());
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports = camera.getSupportedEffects();
    }
}
