/*
 * Boolean open or closed flag for stereo, plus a separate supported flag. It starts closed.
 * openStereo and closeStereo write mValue directly instead of going through set. Opening does not
 * check the supported flag.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class StereoParameter extends AbstractParameter<Boolean> {
    private boolean mIsStereoSupported;

    public StereoParameter(CameraContext cameraContext) {
        super(cameraContext);
        mValue = false;
    }

    public void openStereo() {
        mValue = true;
    }

    public void closeStereo() {
        mValue = false;
    }

    public boolean isOpened() {
        return mValue;
    }

    public void setIsStereoSupported(boolean isStereoSupported) {
        this.mIsStereoSupported = isStereoSupported;
    }

    public boolean isStereoSupported() {
        return mIsStereoSupported;
    }
}
