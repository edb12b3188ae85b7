/*
 * Mirrors StartPreviewRequest in reverse order: it unregisters the usable snapshot count callback
 * first, then stops the preview, and returns true.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.postcamera.PostCamera2;

public class StopPreviewRequest extends AbstractRequest {

    @Override
    public boolean execute(ICamera camera) {
        PostCamera2.unRegisterUsableSnapshotNumCallback();
        camera.stopPreview();
        return true;
    }

}
