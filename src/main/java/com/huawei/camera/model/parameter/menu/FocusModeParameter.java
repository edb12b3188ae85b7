/*
 * Provides a fixed list of focus modes, automatic, single, continuous and manual, for the menu;
 * the list does not depend on the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

import java.util.ArrayList;
import java.util.List;

public class FocusModeParameter extends AbstractMenuParameter {
    private List<String> mDeviceSupports = new ArrayList<String>();

    public static final String FOCUS_MODE_AUTO = "Auto";
    public static final String FOCUS_MODE_AF_S = "AF-S";
    public static final String FOCUS_MODE_AF_C = "AF-C";
    public static final String FOCUS_MODE_MF = "MF";

    public FocusModeParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void init() {
        // The superclass runs first, then the list is rebuilt from a clear so repeated init calls
        // never duplicate entries.
        super.init();
        mDeviceSupports.clear();
        mDeviceSupports.add(FOCUS_MODE_AUTO);
        mDeviceSupports.add(FOCUS_MODE_AF_S);
        mDeviceSupports.add(FOCUS_MODE_AF_C);
        mDeviceSupports.add(FOCUS_MODE_MF);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
