/*
 * Pre-capture step for burst shooting that gates a burst on free storage and resets the burst
 * state that saveBurstImage reads. When space is short the promise is cancelled. Otherwise it
 * stamps the JPEG rotation onto the request, names the burst from the current time, zeroes the
 * frame counter and completes the promise.
 */
package com.huawei.camera2.function.storage;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.MediaNameUtil;

final class BurstPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    final BurstRequest request;

    BurstPreCaptureHandler(BurstRequest burstRequest) {
        this.request = burstRequest;
    }

    @Override
    public final int getRank() {
        return 0;
    }

    @Override
    public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        if (this.request.burstFunction.storageService2.hasEnoughStorageSpace()) {
            BurstStorageFunction burstFunction = this.request.burstFunction;
            // The rotation is skipped, not failed, when there is no real camera service or no
            // parameter. The name and counter are still reset, so frames in this burst are indexed
            // from zero.
            if (!(burstFunction.cameraService == null || burstFunction.cameraService == EmptyCameraService.getInstance() || captureParameter == null)) {
                CaptureRequestBuilder requestBuilder = captureParameter.getRequestBuilder();
                requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(CameraUtil.getJpegRotation(burstFunction.orientation, burstFunction.cameraService.getCameraCharacteristics())));
            }
            burstFunction.burstFileName = MediaNameUtil.createJpegName(System.currentTimeMillis());
            burstFunction.burstCount = 0;
            promise.done();
            return;
        }
        promise.cancel();
    }
}
