/*
 * Video stabilization menu parameter. queryCapability offers "on" and "off" only when the camera
 * reports stabilizer support and leaves the list empty otherwise. apply enables stabilization for
 * "on" and disables it for any other non-null value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class VideoStabilizerParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mSupports;

    public VideoStabilizerParameter(CameraContext cameraContext) {
        super(cameraContext);
        mSupports = new ArrayList<String>();
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void apply(ICamera camera) {
        // Nothing is sent when no value is set or the camera lacks support, so the device keeps
        // its current setting.
        if (get() != null && camera.isVideoStabiliserSupported()) {
            if (this.get().equals("on")) {
                camera.setVideoStabilization(true);
            } else {
                camera.setVideoStabilization(false);
            }
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports.clear();
        if (camera.isVideoStabiliserSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }
}
