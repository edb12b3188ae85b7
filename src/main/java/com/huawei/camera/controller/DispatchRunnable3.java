package com.huawei.camera.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import app.activity.ThumbnailController2;
import app.camera.device.CameraDeviceManager;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.ModeTabBarControllerInterface;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.uiservice.renderer.ApertureRenderer;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.Log;

/**
 * A posted task that runs one action on a target with one argument; the action code picks the
 * action and fixes the types of target and argument.
 */
public final class DispatchRunnable3 implements Runnable {
    private static final String TAG = "DispatchRunnable3";

    private final int action;
    private final Object target;
    private final Object argument;

    /**
     * Creates the task.
     *
     * @param action the action code
     * @param target the object that the action works on
     * @param argument the argument of the action
     */
    public DispatchRunnable3(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Codes 3, 4, 5, 7, 8 and 9 are handled; the rest only log. Each case casts its target and
        // argument, so both must match the code.
        switch (action) {
            case 3:
                // The argument of code 3 is a Log instance, not a message string.
                ThumbnailViewExtension.updateGalleryWithVideoThumbnail((ThumbnailViewExtension) target, (Log) argument);
                break;
            case 4:
                CameraDeviceManager.initCaptureHelper((CameraDeviceManager) target, (Handler) argument);
                break;
            case 5:
                SurfaceManagerImpl.addSmallPreviewCallbackInternal((SurfaceManagerImpl) target,
                        (CameraService.ImageReaderCallback) argument);
                break;
            case 7:
                ((ModeTabBarControllerInterface) target).addModeBar((View) argument);
                break;
            case 8:
                ThumbnailController2.onStartupThumbnailCallback((ThumbnailController2) target, (Bitmap) argument);
                break;
            case 9:
                // A feature with no matching ruler tab state does nothing, and no warning is
                // logged.
                RulerTabState.findByFeature((FeatureId) argument)
                        .ifPresent(state -> ApertureRenderer.handleTabClick((ApertureRenderer) target, state));
                break;
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
