/*
 * Sends the makeup mode state to the camera and, while that state is "on", also sends the selected
 * makeup effect. The effect list comes from the camera in queryCapability, and a null list makes
 * apply send nothing.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.List;

public class MakeupEffectParameter extends AbstractMenuParameter implements DeviceOperation {

    /**
     * Starts as "off" and changes only through setMakeupModeState or direct field access,
     * separately from the menu value.
     */
    public String mMakeupModeState = "off";

    private List<String> mSupports;

    public MakeupEffectParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        if (mSupports != null) {
            camera.setMakeupModeState(mMakeupModeState);
            if ("on".equals(mMakeupModeState)) {
                // A selection missing from the device list, null included, is sent as "none".
                if (!mSupports.contains(get())) {
                    camera.setMakeupEffect("none");
                } else {
                    camera.setMakeupEffect(get());
                }
            }
        }
    }

    /**
     * set makeup mode state
     */
    public void setMakeupModeState(String makeupModeState) {
        mMakeupModeState = makeupModeState;
    }

    /**
     * get makeup mode state
     */
    public String getMakeupModeState() {
        return mMakeupModeState;
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports = camera.getSupportedMakeupEffects();
    }

}
