/*
 * Prepares the first preview request for a quick start into photo mode on the
 * algorithm-architecture path. getBusListener returns this instance, so the onCameraOpened
 * subscriber below receives camera-opened events and hands them to the base class. onBusRegistered
 * asks the camera service to initialise the photo mode processor. configurePreviewRequest fills
 * the request using state held by the base class, such as realCaptureSize and
 * cameraCharacteristics.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;

import org.greenrobot.eventbus.Subscribe;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureValues;
import com.huawei.util.PostViewUtils;

/**
 * Controller for photo mode quickstart with algo architecture.
 */
public final class PhotoAlgoQuickStartController extends BaseQuickStarter {
    private static final String TAG = "e0";

    /**
     * constructor for PhotoAlgoQuickStartController
     *
     * @param activity              the activity
     * @param cameraService         the camera service
     * @param startPreviewManager_  the start preview manager
     * @param cameraCharacteristics the opened camera's characteristics
     */
    PhotoAlgoQuickStartController(Activity activity, CameraService cameraService, StartPreviewManager startPreviewManager_, SilentCameraCharacteristics cameraCharacteristics) {
        super(activity, cameraService, startPreviewManager_, cameraCharacteristics);
    }

    @Override
    final Object getBusListener() {
        return this;
    }

    @Override
    final void onBusRegistered(CameraService cameraService) {
        cameraService.initModeProcessorForQuickStart(
                "com.huawei.camera2.mode.photo.PhotoMode"
        );
    }

    @Override
    final void configurePreviewRequest(CaptureRequestBuilder previewRequestBuilder) {
        // A null builder ends the call after a warning, leaving nothing set instead of throwing.
        if (previewRequestBuilder == null) {
            Log.warn(TAG, "setQuickParameters previewBuilder is null");
            return;
        }

        // The scene mode is looked up by the mode's class name, the same string given to
        // initModeProcessorForQuickStart, so the two must stay in step.
        int mode = CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.photo.PhotoMode");

        Log.info(TAG, "set scene mode for PhotoMode, TAG: " +
                CaptureMetadataKeys.cameraSceneMode + ",scene mode = " + mode);

        // Only the first algorithm architecture does this block. It removes the preview image
        // reader, sets the fast-init key, and turns on full face detection through both the
        // platform key and the standard camera2 key.
        if (Util.isAlgoArch1()) {
            cameraService.removePreviewImageReader();

            previewRequestBuilder.set(CaptureMetadataKeys.mediatekFastInit, CaptureValues.ENABLED);

            previewRequestBuilder.set(CaptureMetadataKeys.platformFaceMode,
                    new int[]{0});
            previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL);

            if (CameraMtkUtil.isMtkMfnrSupported(cameraCharacteristics)) {
                // realCaptureSize is read as width at index 0 and height at index 1. The derived
                // thumbnail size is sent in the same two-element width and height order.
                Size previewSize =  new Size(realCaptureSize[0], realCaptureSize[1]);
                Size thumbnailSize = PostViewUtils.getThumbnailSize(
                        previewSize, cameraService);
                int[] thumbnailSizeData = {thumbnailSize.getWidth(), thumbnailSize.getHeight()};
                previewRequestBuilder.set(CaptureMetadataKeys.mediatekPostviewSize, thumbnailSizeData);
            }
        }

        // Car products leave hwCamera2Flag unset.
        if (!ProductTypeUtil.isCarProduct()) {
            previewRequestBuilder.set(CaptureMetadataKeys.hwCamera2Flag,
                    (byte) 1);
        }

        // 拍照模式
        previewRequestBuilder.set(CaptureMetadataKeys.cameraSceneMode, mode);
    }

    @Subscribe
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        super.onCameraOpened(cameraOpened);
    }
}
