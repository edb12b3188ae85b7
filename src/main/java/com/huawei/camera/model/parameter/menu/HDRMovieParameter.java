/*
 * Offers "on"/"off" only when the camera supports HDR movie. On apply it opens or closes HDR movie
 * to match the stored value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class HDRMovieParameter extends AbstractMenuParameter implements DeviceOperation{
    private List<String> mSupports = new ArrayList<>();

    public HDRMovieParameter(CameraContext context) {
        super(context);
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void apply(ICamera camera) {
        if (get() != null) {
            // Support is checked again on the camera at apply time, so a camera without HDR movie
            // receives nothing even when a value is stored.
            if (camera.isHDRMovieSupported()) {
                if ("on".equals(get())) {
                    camera.openHDRMovie();
                } else {
                    // Any stored value other than "on", including "off", takes the close path.
                    camera.closeHDRMovie();
                }
            }
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Cleared first, so an unsupported camera yields an empty list rather than entries left
        // from an earlier query.
        mSupports.clear();
        if (camera.isHDRMovieSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

}
