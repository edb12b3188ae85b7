/*
 * Routes zoom requests on devices where the wide-angle lens is a separate camera. Ratios below 1.0
 * are written to the vendor and platform zoom-ratio keys, and the wide camera is opened if it is
 * not already current. Ratios of 1.0 or more switch back to the default camera when the wide one
 * is open, and otherwise go to AutoZoomController. Each switch reports its outcome to the
 * registered listener and, on success, to the zoom ratio persister.
 */
package com.huawei.camera2.function.zoom.controller;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.zoom.ZoomRatioPersister;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * mtk MtkSwitchZoomController
 */
public class MtkSwitchZoomController extends AutoZoomController {
    private static final String TAG = "MtkSwitchZoomController";
    private final ZoomRatioPersister zoomRatioPersister;
    private ZoomControllerInterface.ZoomSwitchCameraEndListener zoomListener = null;
    /**
     * Stays null when the given CameraService is not a CameraController; every switch then returns
     * null without switching.
     */
    private CameraController cameraController = null;
    private Mode currentMode = null;

    /**
     * mtk MtkSwitchZoomController construct
     *
     * @param currentMode          Mode
     * @param cameraService        CameraService
     * @param zoomRatioPersister   zoomRatioPersister
     * @param context              context
     */
    MtkSwitchZoomController(Mode currentMode,
                                   CameraService cameraService,
                                   ZoomRatioPersister zoomRatioPersister, Context context) {
        super(currentMode, cameraService, false, context);
        this.currentMode = currentMode;
        this.zoomRatioPersister = zoomRatioPersister;
        if (cameraService instanceof CameraController) {
            this.cameraController = (CameraController) cameraService;
        }
    }

    /**
     * Returns false if either id is null.
     */
    private boolean isWideCameraOpened() {
        String currentCameraId = CameraServiceUtil.getCurrentCameraId();
        Log.debug(TAG, "isWideCameraOpened currentCameraId: " + currentCameraId);
        String wideCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        return currentCameraId != null && wideCameraId != null
            && currentCameraId.equals(wideCameraId);
    }

    /**
     * The listener hears both success and failure. The persister is told only on success. The
     * target camera's active array size is returned even when the switch fails.
     */
    private Rect switchCameraAndZoom(String cameraId) {
        if (cameraId != null && cameraController != null) {
            boolean isSwitchSuccess = cameraController.switchCamera(cameraId, true);
            if (zoomListener != null) {
                zoomListener.onSwitchCameraEnd(isSwitchSuccess);
            }
            if (isSwitchSuccess) {
                zoomRatioPersister.onSwitchCameraZoom();
            }
            CameraCharacteristics characteristics =
                HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(cameraId).getCharacteristics();
            return characteristics.get(
                CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        return null;
    }

    @Override
    public float calcRatioByCropRegion(Rect rect) {
        return super.calcRatioByCropRegion(rect);
    }

    @Override
    public void setSwitchCameraListener(ZoomControllerInterface.ZoomSwitchCameraEndListener listener) {
        zoomListener = listener;
    }

    @Override
    public Rect zoom(float ratio, float uiRatio, float max, float min, boolean fastMode) {
        Log.debug(TAG, "ratio: " + ratio);
        // Exactly 1.0 takes this branch, so it is served by the default camera.
        if (ratio >= 1.0f) {
            String defaultCameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
            Log.debug(TAG, "default cameraId: " + defaultCameraId);
            if (isWideCameraOpened()) {
                // When leaving the wide camera, the requested ratio is not applied here. The
                // caller gets the default camera's full active array.
                return switchCameraAndZoom(defaultCameraId);
            }
            return super.zoom(ratio, uiRatio, max, min, fastMode);
        } else {
            String wideCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
            Log.debug(TAG, "wide cameraId: " + wideCameraId);
            // The ratio keys are set before any switch, so they are already in place if the wide
            // camera is opened below. For example, 0.6 with the main camera open sets both keys to
            // 0.6, then switches to wide.
            currentMode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO, ratio);
            currentMode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO, ratio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                currentMode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_ZOOM_RATIO, ratio);
                currentMode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_ZOOM_RATIO, ratio);
            }
            if (isWideCameraOpened()) {
                CameraCharacteristics characteristics =
                    HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(wideCameraId).getCharacteristics();
                // The wide camera is already current, so no switch is made. The caller gets its
                // full active array, and the zoom itself comes from the ratio keys.
                return characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            }
            return switchCameraAndZoom(wideCameraId);
        }
    }
}
