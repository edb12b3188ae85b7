/*
 * Decides whether camera sounds are muted and applies that to both sound-clip players and the
 * device. Support comes from custom configuration, not the device; when unsupported, apply() does
 * nothing and getIsMute() reports only the system flag. Muting happens if the system flag is set,
 * the menu value is "on", or the camera entry parameter asks for it.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.sound.SoundClipsBurst;

import java.util.ArrayList;
import java.util.List;

public class MuteParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mSupports = new ArrayList<String>();
    /**
     * Set from outside through setSystemMute; takes effect at the next apply().
     */
    private boolean mIsSystemMute;
    /**
     * Kept from the constructor argument and used for the entry parameter lookup.
     */
    private CameraContext mCameraContext;
    public MuteParameter(CameraContext cameraContext) {
        super(cameraContext);
        mCameraContext = cameraContext;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports.clear();
        if (CustomConfigurationUtil.isMuteSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

    @Override
    public void apply(ICamera camera) {
        if (CustomConfigurationUtil.isMuteSupported()) {
            boolean shouldMute = false;
            if (null != mCameraContext) {
                CameraEntryParameter parameter = mCameraContext
                        .getParameter(CameraEntryParameter.class);
                if (null != parameter) {
                    shouldMute = parameter.shouldMute();
                }
            }
            // Unmuting needs all three conditions false; e.g. menu "off" with the system flag set
            // still mutes.
            if (!mIsSystemMute && !"on".equals(get()) && !shouldMute) {
                SoundClips.setMute(false);
                SoundClipsBurst.setMute(false);
                camera.closeMute();
            } else {
                SoundClips.setMute(true);
                SoundClipsBurst.setMute(true);
                camera.openMute();
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    public void setSystemMute(boolean isSystemMute) {
        mIsSystemMute = isSystemMute;
    }

    public boolean getIsMute() {
        // Unsupported gives the system flag alone; supported gives menu "on" or the system flag.
        // The entry parameter's request is not counted here, unlike in apply().
        return !CustomConfigurationUtil.isMuteSupported() ? mIsSystemMute : get().equals("on")
                || mIsSystemMute;
    }
}
