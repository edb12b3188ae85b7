/*
 * Offers optical image stabilisation as an "on"/"off" menu choice. queryCapability fills the
 * supported list from the camera, leaving it empty when the device lacks OIS, and apply sends the
 * current choice to the camera as "1" or "0". getSupportedValues returns null until
 * queryCapability has run once.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Ois parameter.
 */
public class OisParameter extends AbstractMenuParameter implements DeviceOperation {

    private static final String TAG = "CAMERA3_" + OisParameter.class.getSimpleName();

    private List<String> mDeviceSupports;

    /**
     * Constructor
     * 
     * @param context camera context instance
     */
    public OisParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        if (get() != null) {
            // Any value other than "on", including "off", maps to "0".
            boolean isOn = get().equals("on");
            String isOn1 = isOn ? "1" : "0";
            Log.d(TAG, "apply: " + isOn1);
            camera.setOisState(isOn1);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is created once and then cleared and refilled on each query, so anyone holding
        // it from getSupportedValues sees later results.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        boolean support = camera.isOisSupported();
        if (support) {
            mDeviceSupports.add("on");
            mDeviceSupports.add("off");
        }

    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
