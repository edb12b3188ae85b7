/*
 * Offers volume key behaviours as menu values. queryCapability rebuilds the list with zoom and
 * shutter, and adds focus only when the device reports manual focus support. apply sends nothing
 * to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class AbstractVolumeKeyParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mSupports = new ArrayList<String>();

    public AbstractVolumeKeyParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is cleared first so repeated capability queries do not duplicate entries.
        mSupports.clear();
        mSupports.add("zoom");
        mSupports.add("shutter");
        if (camera.isManualFocusSupported() &&camera.isManualFocusSupported()) {
            mSupports.add("focus");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

}
