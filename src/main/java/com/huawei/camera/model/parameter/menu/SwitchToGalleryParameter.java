/*
 * Menu parameter whose reported value is forced to "off" whenever the entry parameter reports an
 * external capture intent. Otherwise the value stored by the superclass is returned.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;

public class SwitchToGalleryParameter extends AbstractMenuParameter {
    private CameraEntryParameter mCameraEntryParameter;

    public SwitchToGalleryParameter(CameraContext cameraContext) {
        super(cameraContext);
        mCameraEntryParameter = mCameraContext.getCurrentParameter(CameraEntryParameter.class);
    }

    @Override
    public String get() {
        boolean isExternal = mCameraEntryParameter.isExternalCaptureIntent();
        return isExternal ? "off" : super.get();
    }

}
