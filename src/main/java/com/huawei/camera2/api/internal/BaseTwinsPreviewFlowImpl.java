/*
 * Preview flow for a twin session whose request has two builders, index 0 and index 1.
 * setParameter picks the builder from the key, the front-back video support flag and the current
 * mode's name; setParameterOnlyFront always writes builder 1. Both methods ignore a null key or an
 * inactive flow and log a rejected key instead of throwing.
 */
package com.huawei.camera2.api.internal;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Size;

import androidx.annotation.RequiresApi;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Twins preview flow implementation.
 */
public class BaseTwinsPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = BaseTwinsPreviewFlowImpl.class.getSimpleName();
    private static final String STR_END_1 = ", builderId=1]";
    private static final String STR_END_0 = ", builderId=0]";
    private static final String STR_BEGIN = "setParameter [";
    private static final String STR_END = "]";
    /**
     * When front-back video is supported, these keys are written to builder 0 only, in every mode.
     */
    private static final List<CaptureRequest.Key> CAPTURE_KEYS_ONLY_SINGLE_BACK_CAMERA = Arrays.asList(
            CaptureRequest.SCALER_CROP_REGION, CaptureMetadataKeys.zoomRatio, CaptureMetadataKeys.dmWaterMarkMode,
            CaptureMetadataKeys.standardZoomRatio);

    /**
     * These keys go to builder 1 only when the mode name is an IxdeZo front-back mode; in other
     * modes they go to both builders.
     */
    private static final List<CaptureRequest.Key> CAPTURE_KEYS_ONLY_FRONT_CAMERA = Arrays.asList(
            CaptureMetadataKeys.faceBeautyMode, CaptureMetadataKeys.faceBeautyLevel);
    private ModePlugin mode;

    public BaseTwinsPreviewFlowImpl(ModePlugin modePlugin, CameraService cameraService,
            StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
        this.mode = modePlugin;
    }

    /**
     * Surface changes are applied with the parent's single-session flag set to true.
     */
    public void applySurfacesChangeForSingleSession() {
        super.applySurfacesChange(true);
    }

    @Override
    public void deactive() {
        super.deactive();
        // Surface listeners are dropped after the parent deactivates, so each activation starts
        // with an empty set.
        surfaceStateCallbacks.clear();
        Log.info(TAG, "surfaceStateCallbacks clear");
    }

    @Override
    public boolean isWaitSurfaceUpdated() {
        // Always true: this flow always waits for surfaces to be updated.
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T t) {
        if (key == null) {
            Log.warn(TAG, "setParameter method is ignored, key is null");
            return;
        }
        if (!isFlowActive) {
            Log.warn(TAG, "setParameter method is ignored, flow is closed.");
        } else if (Key.CONTROL_SIZE.equals(key)) {
            Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END);
            cameraService.setPreviewSize((Size) t);
            previewSize = (Size) t;
            CapturePreviewUtil.setPreviewSize(IxdeZoResolutionSupport.getBayerSurfaceSize());
        } else {
            try {
                // Without front-back video support, the key goes to the single request; with it,
                // for example, zoomRatio goes to builder 0 only, faceBeautyLevel goes to builder 1
                // only in an IxdeZo front-back mode and to both builders otherwise.
                if (!CameraUtil.isFrontBackVideoSupported()) {
                    Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END);
                    request.set(key, t);
                } else if (CAPTURE_KEYS_ONLY_SINGLE_BACK_CAMERA.contains(key) || (
                        CaptureMetadataKeys.colorMode.equals(key) && ModeUtil
                                .isIxdeZoModeWithFrontBackCamera(
                                        mode.getConfiguration().getModeConfiguration().getName()))) {
                    Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END_0);
                    request.set(0, key, t);
                } else if (CAPTURE_KEYS_ONLY_FRONT_CAMERA.contains(key) && ModeUtil
                        .isIxdeZoModeWithFrontBackCamera(
                                mode.getConfiguration().getModeConfiguration().getName())) {
                    Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END_1);
                    request.set(1, key, t);
                } else {
                    Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END_0);
                    Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END_1);
                    // Builder 0 is written first; if builder 1 then rejects the key, builder 0
                    // keeps the new value.
                    request.set(0, key, t);
                    request.set(1, key, t);
                }
            } catch (IllegalArgumentException e) {
                // A key the HAL rejects is logged and skipped, so one unsupported parameter does
                // not abort the caller.
                Log.error(TAG,
                        "[HAL unsupport]set parameter(" + key.getName() + ", " + t + ") IllegalArgumentException: " + e
                                .getMessage());
            }
        }
    }

    /**
     * Writes only builder 1, whatever the key lists, the mode name or front-back video support
     * say.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public synchronized <T> void setParameterOnlyFront(CaptureRequest.Key<T> key, T t) {
        if (key == null) {
            Log.warn(TAG, "setParameter method is ignored, key is null");
            return;
        }
        if (!isFlowActive) {
            Log.warn(TAG, "setParameter method is ignored, flow is closed.");
        } else {
            try {
                Log.debug(TAG, STR_BEGIN + key.getName() + ", " + t + STR_END_1);
                request.set(1, key, t);
            } catch (IllegalArgumentException e) {
                Log.error(TAG,
                        "[HAL unsupport]set parameter(" + key.getName() + ", " + t + ") IllegalArgumentException: " + e
                                .getMessage());
            }
        }
    }
}
