/*
 * Mirrors the stored menu value to the camera's image post-processing, opening it for "on" and
 * closing it otherwise. The supported list holds "on"/"off" only after queryCapability sees
 * isImageProcessSupported, and getDeviceDefaultValue reports "on".
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessParameter extends AbstractMenuParameter implements DeviceOperation {

    private static final String TAG = "CAMERA3_" + ImageProcessParameter.class.getSimpleName();
    private ArrayList<String> mSupports;

    public ImageProcessParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void initializeMenuParameter(MenuItem defaultMenuItem) {
        super.initializeMenuParameter(defaultMenuItem);
    }

    @Override
    public void apply(ICamera camera) {
        Log.i(TAG, "post process mode :" + get());

        // Any value other than "on", null included, closes post-processing.
        if ("on".equals(get())) {
            camera.openImagePostProcess();
        } else {
            camera.closeImagePostProcess();
        }
    }

    @Override
    public void queryCapability(ICamera camera) {

        // Built on the first query and emptied on each one, so an unsupported camera ends with an
        // empty list.
        if (mSupports == null) {
            mSupports = new ArrayList<String>();
        }
        mSupports.clear();
        if (camera.isImageProcessSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

    @Override
    public String getDeviceDefaultValue() {
        return "on";
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

}
