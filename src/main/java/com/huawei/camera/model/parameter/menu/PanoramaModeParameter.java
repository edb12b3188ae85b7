package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Panorama mode controlled by turn on or turn off panorama mode button
 * at panorama mode.<br>
 */
public class PanoramaModeParameter extends AbstractMenuParameter implements DeviceOperation {

    private ArrayList<String> mSupports;

    /**
     * When set, apply forces panorama off whatever the menu value is.
     */
    private boolean mIsLandFrontPano = false;

    public PanoramaModeParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * A null value leaves the device untouched unless the land-front flag is set.
     */
    @Override
    public void apply(ICamera camera) {
        if (!mIsLandFrontPano) {
            if (get() != null) {
                String value = get();
                camera.setPanoramaMode(value);
            }

        } else {
            camera.setPanoramaMode("off");
        }
    }

    /**
     * set is already land front mode.
     * 
     * @param value if true,it is land front mode
     */
    public void setLandFrontPano(boolean value) {
        mIsLandFrontPano = value;
    }

    /**
     * Both values are always offered, without asking the device.
     */
    @Override
    public void queryCapability(ICamera camera) {
        if (mSupports == null) {
            mSupports = new ArrayList<String>();
        }
        mSupports.clear();
        mSupports.add("on");
        mSupports.add("off");
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }
}
