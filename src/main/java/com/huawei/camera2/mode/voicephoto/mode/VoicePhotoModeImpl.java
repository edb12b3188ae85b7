/*
 * Builds this mode's pair of flows: a VoicePhotoPreviewFlowImpl using the standard preview
 * template, and a VoicePhotoCaptureFlowImpl that receives that same preview flow and the shared
 * begin/end handler.
 */
package com.huawei.camera2.mode.voicephoto.mode;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.mode.voicephoto.OnVoicePhotoBeginEndHandler;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class VoicePhotoModeImpl extends BaseMode {
    public VoicePhotoModeImpl(Context context, CameraService cameraService,
                              Bus bus, StorageService storageService,
                              OnVoicePhotoBeginEndHandler onVoicePhotoBeginEndHandler,
                              StartPreviewInterface startPreviewInterface) {
        // Created first because the capture flow constructor takes this instance; swapping the two
        // lines would pass the capture flow a preview flow that has not been created yet.
        previewFlow = new VoicePhotoPreviewFlowImpl(cameraService, startPreviewInterface, CameraDevice.TEMPLATE_PREVIEW);
        captureFlow = new VoicePhotoCaptureFlowImpl(context, previewFlow, cameraService,
                onVoicePhotoBeginEndHandler, startPreviewInterface);
    }
}
