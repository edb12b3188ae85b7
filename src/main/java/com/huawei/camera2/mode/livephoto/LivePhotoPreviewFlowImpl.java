/*
 * Preview flow that remembers the last preview size it received. When a CONTROL_SIZE parameter
 * differs from that size, it calls reInit on the owning LivePhotoModeImpl to rebuild the
 * live-photo surface. needRecreate clears the size so the next one always triggers reInit.
 */
package com.huawei.camera2.mode.livephoto;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class LivePhotoPreviewFlowImpl extends PreviewFlowImpl {
    private Size previewSize = null;
    private LivePhotoModeImpl mLpmi;

    public LivePhotoPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType, LivePhotoModeImpl lpmi) {
        super(cameraService, startPreviewInterface, templateType);
        this.mLpmi = lpmi;
    }

    public synchronized void needRecreate() {
        this.previewSize = null;
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        super.setParameter(key, value);
        if (Key.CONTROL_SIZE.equals(key)) {
            // The parameter always reaches the base flow first. Example: setting 1920x1080 twice
            // calls reInit once; after needRecreate, the same size calls it again.
            if (this.previewSize == null || !this.previewSize.equals((Size) value)) {
                this.previewSize = (Size) value;
                this.mLpmi.reInit(this.previewSize);
            }
        }
    }
}
