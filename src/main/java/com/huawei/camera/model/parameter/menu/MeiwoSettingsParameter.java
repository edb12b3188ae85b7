/*
 * Turns the camera's Meiwo feature on or off, offered as a menu choice only where BeautyMeImpl
 * reports support.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class MeiwoSettingsParameter extends AbstractMenuParameter implements DeviceOperation {

    public MeiwoSettingsParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void set(String value) {
        super.set(value);
    }

    @Override
    public void apply(ICamera camera) {
        // Anything other than "on", including null, closes it.
        if ("on".equals(get())) {
            camera.openMeiwo();
        } else {
            camera.closeMeiwo();
        }
    }

    /**
     * Support here does not depend on the device; getSupportedValues decides it.
     */
    @Override
    public void queryCapability(ICamera camera) {
    }

    @Override
    public List<String> getSupportedValues() {
        // Returns null rather than an empty list when unsupported; otherwise each call builds a
        // new two-item list.
        if(!BeautyMeImpl.instance().isBeautyMeSupported()){
            return null;
        }else{
            List<String> result = new ArrayList<String>(2);
            result.add("off");
            result.add("on");
            return result;
        }
    }
    

}
