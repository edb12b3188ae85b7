/*
 * Boolean parameter that also carries a SmallPreviewInfo. setPreviewInfo stores the info and
 * notifies with true without changing the Boolean value, so listeners can read the info through
 * getSmallPreviewInfo.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.ui.component.SmallPreviewInfo;

public class SmallPreviewShowParameter extends AbstractParameter<Boolean> {
    private SmallPreviewInfo mSmallPreviewInfo = null;

    public SmallPreviewShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    public void setPreviewInfo(SmallPreviewInfo previewInfo) {
        mSmallPreviewInfo = previewInfo;
        notify(this, true);
    }

    public SmallPreviewInfo getSmallPreviewInfo() {
        return mSmallPreviewInfo;
    }
}
