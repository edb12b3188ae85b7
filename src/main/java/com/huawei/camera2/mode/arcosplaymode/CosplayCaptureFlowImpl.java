/*
 * Provides a capture flow for cosplay photos that silently drops any attempt to set the
 * face-beauty-level request key and forwards every other parameter to the base flow. The
 * constructor tags the flow with the cosplay photo mode name.
 */
package com.huawei.camera2.mode.arcosplaymode;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2ex.CaptureRequestEx;

@SuppressWarnings("SpellCheckingInspection")
public class CosplayCaptureFlowImpl extends CaptureFlowImpl {
    CosplayCaptureFlowImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        super(context, cameraService, startPreviewInterface);
        setTag("com.huawei.camera2.mode.cosplay.CosplayPhotoMode");
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        // equals is called on the constant, so a null key does not match and is passed to the base
        // unchanged.
        if (!CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL.equals(key)) {
            super.setParameter(key, value);
        }
    }
}
