/*
 * Menu parameter whose choices are localized strings. Each queryCapability call rebuilds the list.
 * The voice-auto string is added only when ivwzk.isVoiceRecognitionSupported() returns true. The
 * voice-remote string is always added. getSupportedValues returns that same list object, and apply
 * has no device effect.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.R;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.AppUtil;
import com.iflytek.wakeup.ivwzk;

import java.util.ArrayList;
import java.util.List;

public class MireNoModeParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports;

    public MireNoModeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mDeviceSupports = new ArrayList<String>();
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is rebuilt on each query.
        mDeviceSupports.clear();
        if (ivwzk.isVoiceRecognitionSupported()) {
            mDeviceSupports.add(AppUtil.getString(R.string.pref_camera_voice_auto));
        }
        // Added last, so with recognition support the order is auto then remote; without it this
        // is the only entry.
        mDeviceSupports.add(AppUtil.getString(R.string.pref_camera_voice_remote));
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
