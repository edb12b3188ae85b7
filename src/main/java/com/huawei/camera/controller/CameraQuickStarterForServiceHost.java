/*
 * Quick starter for the service host model that acts as its own event bus listener. Once the bus
 * is registered, it asks the camera service to prepare the photo mode processor for quick start.
 * It tags each preview request with the vendor camera flag. Camera-opened events reach it through
 * its Subscribe method, which hands them to the base class.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

/**
 * Implementation of IQuickStarter for service host model.
 */
class CameraQuickStarterForServiceHost extends BaseQuickStarter {

    private static final String TAG = CameraQuickStarterForServiceHost.class.getSimpleName();

    CameraQuickStarterForServiceHost(final CameraEnvironment environment, Context context,
                                     final SilentCameraCharacteristics silentCharacteristics) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        super((Activity) context, environment.get(CameraService.class), environment.get(StartPreviewManager.class),
                silentCharacteristics);
    }

    @Override
    void onBusRegistered(final CameraService cameraService) {
        cameraService.initModeProcessorForQuickStart("com.huawei.camera2.mode.photo.PhotoMode");
    }

    @Override
    Object getBusListener() {
        return this;
    }

    /**
     * Re-declared with Subscribe because Otto only finds handlers annotated on the registered
     * listener object, which getBusListener returns as this instance.
     */
    @Subscribe
    public void onCameraOpened(CameraEvent.CameraOpened cameraOpened) {
        super.onCameraOpened(cameraOpened);
    }

    @Override
    void configurePreviewRequest(CaptureRequestBuilder previewBuilder) {
        // A null builder is logged and skipped instead of failing, so the flag is simply not set.
        if (previewBuilder == null) {
            Log.w(TAG, "setQuickParameters previewBuilder is null");
            return;
        }
        previewBuilder.set(CaptureRequestEx.HUAWEI_CAMERA_FLAG, (byte)1);
    }
}
