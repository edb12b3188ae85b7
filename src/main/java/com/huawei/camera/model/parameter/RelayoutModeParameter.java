/*
 * Passes the stored relayout mode string to the camera, and rebuilds a list of the device's
 * supported relayout modes on each capability query.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

import java.util.ArrayList;
import java.util.List;

public class RelayoutModeParameter extends AbstractParameter<String> implements DeviceOperation {
    private List<String> mDeviceSupports = new ArrayList<String>();

    public RelayoutModeParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        // A null value leaves the device's relayout mode unchanged.
        if (get() != null) {
            camera.setRelayoutMode(get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupports.clear();
        List<String> supports = camera.getSupportedRelayoutModeValues();
        // A null list from the device leaves the supported list empty.
        if (supports != null) {
            for (String s : supports) {
                mDeviceSupports.add(s);
            }
        }
    }

}
