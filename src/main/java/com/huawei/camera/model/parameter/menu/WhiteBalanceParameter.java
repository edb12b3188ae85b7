/*
 * White-balance menu parameter whose choices come from the camera. "manual-wb" is added when the
 * camera reports a manual range of at least two entries. apply sends the current value to the
 * camera, except "manual-wb", which never reaches setWhiteBalance. On pro-mode-capable devices the
 * item is hidden. On those devices get reports "auto" outside pro mode, and the title becomes "WB"
 * inside it.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.R;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CameraUtil;

import java.util.List;

public class WhiteBalanceParameter extends AbstractMenuParameter implements DeviceOperation {
    public static final String MANUAL_WB = "manual-wb";

    private List<String> mDeviceSupports;

    public WhiteBalanceParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public boolean shouldHide() {
        if (CameraUtil.isProModeSupported(mCameraContext)) {
            return true;
        } else {
            return super.shouldHide();
        }
    }

    @Override
    public void apply(ICamera camera) {
        if (get() != null && !MANUAL_WB.equals(get())) {
            camera.setWhiteBalance(get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mDeviceSupports != null) {
            mDeviceSupports.clear();
        }
        mDeviceSupports = camera.getSupportedWhiteBalance();
        List<String> manualWBRange = camera.getManualWBRange();
        // A null or one-entry range leaves the manual choice out.
        if (manualWBRange != null && manualWBRange.size() >= 2) {
            mDeviceSupports.add(MANUAL_WB);
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String get() {
        String whiteBalanceValue = null;
        // Outside pro mode on a pro-capable device, the stored value is bypassed: "auto" is
        // returned if listed, else null. For example, after choosing "manual-wb" in pro mode,
        // leaving pro mode makes get return "auto".
        if (CameraUtil.isProMode(mCameraContext) || !CameraUtil.isProModeSupported(mCameraContext)) {
            whiteBalanceValue = super.get();
        } else {
            if (mDeviceSupports != null && mDeviceSupports.size() > 0
                    && mDeviceSupports.contains("auto")) {
                whiteBalanceValue = "auto";
            }
        }
        return whiteBalanceValue;
    }

    @Override
    public boolean shouldChangeTitle() {
        return true;
    }

    @Override
    public String getDefiniteTitle() {
        String wbTitle = null;
        if (CameraUtil.isProMode(mCameraContext) && CameraUtil.isProModeSupported(mCameraContext)) {
            wbTitle = "WB";
        } else {
            wbTitle = mCameraContext.getActivity().getResources()
                    .getString(R.string.pref_camera_whitebalance_title);
        }
        return wbTitle;
    }
}
