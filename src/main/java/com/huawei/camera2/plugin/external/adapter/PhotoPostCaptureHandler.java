/*
 * Passes each captured JPEG to the EpMode for processing. The orientation it sends is relative to
 * the sensor and its sign is flipped for back cameras. A CaptureDataCallback finishes the capture
 * when processing is done; when there is no data, or the mode declines, the promise is completed
 * here.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.constant.EpCaptureData;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import screenshot.ScreenshotDisplayer;

final class PhotoPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final EpCaptureFlowHelper owner;
    final EpMode mode;
    final EpUiAdapter.CaptureResultDisplayer resultDisplayer;

    PhotoPostCaptureHandler(
            EpCaptureFlowHelper epCaptureFlowHelper,
            EpMode epMode,
            ScreenshotDisplayer captureResultDisplayer) {
        owner = epCaptureFlowHelper;
        mode = epMode;
        resultDisplayer = captureResultDisplayer;
    }

    @Override
    public int getRank() {
        // Fixed rank 0 among the capture flow's post-capture handlers.
        return 0;
    }

    @Override
    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
        byte[] photoData = captureData.getData();
        // A capture without data completes at once, and the mode is never called.
        if (photoData == null) {
            promise.done();
            return;
        }

        Log.debug("d", "process photo start");
        int sensorOrientation = owner.pluginContext.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_ORIENTATION);
        // For example, JPEG orientation 90 with sensor 270 gives -180; on a back camera it is
        // negated to 180, while a front camera keeps -180.
        int jpegOrientation = captureData.getJpegOrientation() - sensorOrientation;
        if (!CameraUtil.isFrontCamera(owner.pluginContext.getCharacteristics())) {
            jpegOrientation *= -1;
        }

        final Data data = new Data()
                .put(EpCaptureData.DATA, photoData)
                .put(EpCaptureData.ORIENTATION, jpegOrientation);

        CaptureDataCallback callback =
                new CaptureDataCallback(this, photoData, captureData, resultDisplayer, promise);
        // When process returns true, the callback owns the promise; returning false completes it
        // here so that the capture does not hang.
        if (!mode.process(data, callback)) {
            Log.debug("d", "process photo skipped");
            promise.done();
            return;
        }
    }
}
