/*
 * Chooses between a fixed and a variable preview frame rate. "on" sets the preview rate to the
 * video profile's frame rate for the current camera, any other value asks for rate 0, and in both
 * cases only when the camera listed that rate among its supported preview rates. queryCapability
 * offers "on" and "off" on every camera and caches the camera's rate list, so it must run before
 * apply.
 */
package com.huawei.camera.model.parameter.menu;

import android.media.CamcorderProfile;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <!-- define preview frame rate parameter. -->
 */
public class PreviewFrameRateParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports = new ArrayList<String>();

    private List<Integer> mDeviceSupportedFrameRates;

    public PreviewFrameRateParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        if (isFixed()) {
            // The video size parameter's profile for this camera id supplies the target rate; a 30
            // fps profile sets the preview to 30 only if 30 is in the cached list.
            CamcorderProfile videoCamcorderProfile = mCameraContext.getParameter(VideoSizeParameter.class).getProfile(
                    camera.getCameraId());
            if (CollectionUtil.contains(mDeviceSupportedFrameRates, Integer
                    .valueOf(videoCamcorderProfile.videoFrameRate))) {
                camera.setPreviewFrameRate(videoCamcorderProfile.videoFrameRate);
            }
        } else {
            // Rate 0 is sent only when the camera lists 0 itself; otherwise the preview rate is
            // left as it was.
            if (CollectionUtil.contains(mDeviceSupportedFrameRates, Integer.valueOf(0))) {
                camera.setPreviewFrameRate(0);
            }
        }
    }

    private boolean isFixed() {
        return "on".equals(get());
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupports.clear();
        mDeviceSupports.add("on");
        mDeviceSupports.add("off");
        mDeviceSupportedFrameRates = camera.getSupportedPreviewFrameRates();
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }
}
