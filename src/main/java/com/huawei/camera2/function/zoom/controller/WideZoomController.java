/*
 * Handles zoom in two ranges: ratios of 1.0 and above use the inherited center-crop zoom on the
 * default camera, while ratios below 1.0 use the wide-angle camera and only set the ratio keys on
 * both flows. A camera switch happens only when the open camera does not match the range. It goes
 * through the CameraController the service was cast to, and reports the result to the switch
 * listener and to the ZoomRatioPersister. After a switch, or when the wide camera is already open
 * below 1.0, zoom returns the target camera's full active array instead of a crop.
 */
package com.huawei.camera2.function.zoom.controller;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.HwCameraAdapterWrap;
import app.camera.control.ZoomRatioPersister;
import app.camera.halffold.LogUtil;
import app.ui.CaptureMetadataKeys;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;

/**
 * This class will switch to wide when current ratio less than 1.0f
 * This class wraps default camera zoom implementation
 */
public final class WideZoomController extends DefaultZoomController
{

    /**
     * constructor of WideZoomController
     * @param mode current mode
     * @param cameraService current camera
     * @param helper helper
     * @param context the context
     * @param onlySupportClick if only support click
     */
    WideZoomController(Mode mode, CameraService cameraService, ZoomRatioPersister helper,
            Context context, boolean onlySupportClick)
    {
        super(mode, cameraService, onlySupportClick, context);
        // The parent's mode field is private, so this field, which holds the same mode, serves the
        // below-1.0 branch.
        this.mMode = mode;
        this.switchHelper = helper;

        // Any other kind of service leaves cameraController null, and switchToCamera then returns
        // null without switching.
        if (cameraService instanceof CameraController)
        {
            cameraController = (CameraController) cameraService;
        }
        else
        {
            cameraController = null;
        }
    }

    @Override
    public final void setSwitchCameraListener(ZoomControllerInterface.ZoomSwitchCameraEndListener listener)
    {
        // Replaces any earlier listener; passing null stops the reports.
        switchCameraEndListener = listener;
    }

    @Override
    public final float calcRatioByCropRegion(Rect cropRect)
    {
        // Delegates unchanged to the parent's sensor-width ratio.
        return super.calcRatioByCropRegion(cropRect);
    }

    @Override
    public final Rect zoom(float ratio, float min, float offsetY, float max, boolean isSuperMacroZoomCapture)
    {
        Rect result;
        LogUtil.debugFloat("ratio: ", ratio, TAG);
        // Example: 0.6 takes the wide branch below, while 1.0 and 2.0 stay with the default
        // camera.
        if (ratio >= 1.0f)
        {
            // get default cameraId
            String cameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
            // If the wide camera is not open, the parent crops the current camera. Otherwise the
            // ratio is not applied on this call; the default camera is opened instead and its full
            // active array is returned.
            ValueUtil.logWithValue("default cameraId: ", cameraId, TAG);
            // switch camera only when needed
            if (!isWideCameraOpened())
            {
                result = super.zoom(ratio, min, offsetY, max, isSuperMacroZoomCapture);
            }
            else
            {
                result = switchToCamera(cameraId);
            }
        }
        else
        {
            // get wide cameraId
            String cameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
            Log.info(TAG, "wide cameraId: " + cameraId + ", zoom ratio : " + ratio);
            // Below 1.0 no crop region is set; only the ratio keys go to both flows, plus the
            // standard key when supported.
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
            mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
            if (CameraUtil.isControlZoomRatioSupported())
            {
                mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, ratio);
                mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, ratio);
            }
            // switch camera only when needed
            if (isWideCameraOpened())
            {
                // The wide camera is already open, so there is no switch, and its full active
                // array becomes the result.
                SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility()
                        .getCameraCharacteristics(cameraId);
                result = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            }
            else
            {
                result = switchToCamera(cameraId);
            }
        }
        return result;
    }

    /**
     * 查看当前打开的相机是广角还是非广角
     * @return true if opened Wide Camera
     */
    private static boolean isWideCameraOpened()
    {
        String currentCameraId = CameraServiceUtil.getCurrentCameraId();
        Log.debug(TAG, "isWideCameraOpened currentCameraId: " + currentCameraId);
        String wideCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        // A missing id on either side counts as not open. Ratios of 1.0 and above then go to the
        // parent zoom, and ratios below 1.0 try to switch.
        if (currentCameraId == null || wideCameraId == null)
        {
            return false;
        }
        return currentCameraId.equals(wideCameraId);
    }

    /**
     * switch to specified camera
     * @param cameraId target cameraId
     * @return sensor array size
     */
    private Rect switchToCamera(String cameraId)
    {
        Rect result = null;
        // Returns null when either the id or the controller is missing.
        if (cameraId != null && cameraController != null)
        {
            // The listener hears the outcome whether the switch succeeded or not, but the
            // persister is marked only on success.
            boolean success = cameraController.switchCamera(cameraId, true);
            if (switchCameraEndListener != null)
            {
                switchCameraEndListener.onSwitchCameraEnd(success);
            }
            if (success)
            {
                switchHelper.markSwitchCameraZoom();
            }
            // The target camera's active array is returned even when the switch failed.
            SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility()
                    .getCameraCharacteristics(cameraId);
            result = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        return result;
    }

    private static final String TAG = "c";

    private final Mode mMode;

    private final ZoomRatioPersister switchHelper;

    private ZoomControllerInterface.ZoomSwitchCameraEndListener switchCameraEndListener = null;

    private CameraController cameraController = null;
}
