/*
 * Offers rapid capture modes and limits how often a related on-screen tip appears. queryCapability
 * fills a fixed list of three mode values only when the custom configuration enables the feature.
 * showToastIfNeeded keeps a call counter in preferences so the tip appears only on the first three
 * calls. apply does not send anything to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RapidCaptureParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mSupports = new ArrayList<String>();

    public RapidCaptureParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera device) {
        // Cleared first so that repeated queries do not append the same modes twice.
        mSupports.clear();
        if (CustomConfigurationUtil.isSupportedRapidCapture()) {
            mSupports.add("startwithtake");
            mSupports.add("startonly");
            mSupports.add("rapidoff");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    public void showToastIfNeeded() {
        int count = getPreferences().getInt("prompt_close_rapid", 0);
        Log.i("RapidCaptureParameter", "rapid close toast count : " + count);
        // Counts 0, 1 and 2 show the toast, so the first three calls show it and later calls do
        // not.
        if (count < 3) {
            mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(
                    2131493516);
        }
        // The counter is written on every call, including calls that skip the toast, so it keeps
        // growing after the third call.
        getPreferences().writeInt("prompt_close_rapid", ++count);
    }
}
