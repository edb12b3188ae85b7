/*
 * Turns a zoom value into camera request settings for a mode: a crop region centred on the sensor
 * array plus vendor zoom-ratio keys. These are written to both the preview and capture flows and
 * pushed with one preview capture. Each zoom call also works out the lens type for the value. Only
 * a change of lens type notifies the action callback on a background executor and may set the real
 * JPEG size for the new lens. It can also send a one-shot special-zoom preview request and, in
 * front-and-back twins video modes, zoom the front camera on its own; the sensor array and
 * smart-follow crop are fixed at construction, while currentLensType carries over between calls.
 */
package com.huawei.camera2.function.zoom.controller;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseTwinsPreviewFlowImpl;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;

import app.camera.zoom.ZoomSmoothCalculator;
import mivovia.material.HwCameraAdapterWrap;
import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoZoomController implements ZoomControllerInterface {
    private static final String TAG = "AutoZoomController";

    private Context context;
    private final Mode mode;
    /**
     * Lens type from the last zoom call, starting at 0; the lens-change work runs only when a new
     * type differs from it.
     */
    private int currentLensType = 0;
    /**
     * Null when the camera characteristics were null at construction; calcRatioByCropRegion then
     * returns 1.
     */
    private final Rect sensorArray;
    /**
     * Fixed crop sent in smart-follow mode whatever zoom value is requested.
     */
    private final Rect smartFollowCropRegion;
    private final CameraService cameraService;
    private boolean onlySupportClick;
    private UserActionService.ActionCallback actionCallback;
    /**
     * Static, so one listener is shared by every instance and outlives each of them.
     */
    private static TargetZoomListener targetZoomListener;
    /**
     * Empty list, returned as is by getSpecialValues for any value.
     */
    private List<ZoomChoice> specialValues;

    public AutoZoomController(Mode mode, CameraService cameraService, boolean onlySupportClick, Context context) {
        this.context = context;
        this.mode = mode;
        this.cameraService = cameraService;
        // The zoom base rectangle may come from the secondary sensor, while the smart-follow crop
        // below always starts from the active array size.
        sensorArray = getSensorRect(cameraService.getCameraCharacteristics());
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // Element 0 of the capability array is a divisor and the rest is read as records of nine
        // ints; e.g. 19 elements give (19 - 1) / 9 = 2 records, whose first fields sit at indices
        // 1 and 10.
        int[] zoomRatioVideoRange = ZoomCapabilityManager.getZoomCapabilityArray(characteristics);
        if (zoomRatioVideoRange != null && zoomRatioVideoRange.length != 0) {
            int rangLength = (zoomRatioVideoRange.length - 1) / 9;
            // No whole record, or a zero divisor, leaves the crop at the full active array.
            if (rangLength != 0 && zoomRatioVideoRange[0] != 0) {
                float trackRatio = 0.6f;
                int i = 0;
                for (i = 0; i < rangLength; i++) {
                    int resIndex = i * 9;
                    if ((resIndex + 1 <= (zoomRatioVideoRange.length - 1)) && (resIndex + 3 <= (zoomRatioVideoRange.length - 1))) {
                        // The first record whose first field is 55 sets trackRatio to its third
                        // field over element 0, e.g. 20 / 10 = 2.0; with no match it stays 0.6.
                        if (55 == zoomRatioVideoRange[resIndex + 1]) {
                            trackRatio = zoomRatioVideoRange[resIndex + 3] / (float) zoomRatioVideoRange[0];
                            Log.debug(TAG, "tracking zoom ratio = " + trackRatio);
                            break;
                        }
                    }
                }
                rect = CameraUtil.getCenterZoomRect(rect, trackRatio, 10f, 0.6f);
            }
        }
        // When the capability array is null or empty, this is the active array size unchanged.
        smartFollowCropRegion = rect;
        this.onlySupportClick = onlySupportClick;
        specialValues = new ArrayList<>(10);
    }

    /**
     * Returns the crop computed from the clamped value even in smart-follow mode, where a
     * different fixed crop is what gets sent.
     */
    @Override
    public Rect zoom(float value, float picValue, float fixPoint, float limit, boolean isSpecialZoomOut) {
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        float ratio = ZoomCapabilityUtil.getZoomShowingRatio(characteristics, CameraSceneModeUtil.getSceneModeEnum(mode.getModeName()));
        // The lower limit is enforced only when the scene's showing ratio is not 1; e.g. value 0.8
        // with limit 1.0 becomes 1.0, but passes through unchanged when the ratio is 1.
        if (!MathUtil.floatEqual(ratio, 1.0f) && value < limit) {
            Log.debug(TAG, "Set ratio is less than min value, reset. " + "ratio: " + value + " minValue: " + limit);
            value = limit;
        }
        Rect calculateRect = CameraUtil.getCenterZoomRect(sensorArray, value, fixPoint, limit);
        // Smart-follow mode sends its fixed crop with zoom ratios of 1, ignoring value.
        if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(mode.getModeName())) {
            Log.debug(TAG, "smart follow mode " + smartFollowCropRegion);
            mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, smartFollowCropRegion);
            mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, smartFollowCropRegion);
            mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.ZOOM_RATIO, 1f);
            mode.getCaptureFlow().setParameter(vendor.camera.metadata.RequestKeys.ZOOM_RATIO, 1f);
            // CONTROL_ZOOM_RATIO is written only when the device reports support for it, in both
            // branches.
            if (CameraUtil.isControlZoomRatioSupported()) {
                mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.CONTROL_ZOOM_RATIO, 1f);
                mode.getCaptureFlow().setParameter(vendor.camera.metadata.RequestKeys.CONTROL_ZOOM_RATIO, 1f);
            }
        } else {
            mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, calculateRect);
            mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, calculateRect);
            mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.ZOOM_RATIO, value);
            mode.getCaptureFlow().setParameter(vendor.camera.metadata.RequestKeys.ZOOM_RATIO, value);
            if (CameraUtil.isControlZoomRatioSupported()) {
                mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.CONTROL_ZOOM_RATIO, value);
                mode.getCaptureFlow().setParameter(vendor.camera.metadata.RequestKeys.CONTROL_ZOOM_RATIO, value);
            }
        }

        // set jpegSize
        Log beginJpegSize = Log.begin(TAG, "setParameterRealJpegSize");

        // real jpeg size is not set for the front camera
        if (!CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())
                && mode != null && mode.getCaptureFlow() instanceof CaptureFlowImpl) {

            // Passed to getZoomMode as its mode-dependent flag; true in super macro mode or on a
            // special zoom-out.
            boolean isChangeModeDependent =
                    "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(mode.getModeName())
                    || isSpecialZoomOut;
            int lensType = ZoomCapabilityManager.getZoomMode(false, value, isChangeModeDependent, mode);
            // An unchanged lens type only logs, so the callback and the real JPEG size are handled
            // once per lens change.
            if (currentLensType == lensType) {
                Log.debug(TAG, "same lens type: " + currentLensType);
            } else {
                currentLensType = lensType;
                // The lambda reads currentLensType when it runs on the executor, not when it is
                // queued.
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                    Log begin = Log.begin(TAG, "on ACTION_USER_ZOOM_SWITCH_CAMERA_LENS ");
                    // No callback fires when none is set or during a special zoom-out, though
                    // currentLensType has already changed.
                    if (actionCallback != null && !isSpecialZoomOut) {
                        actionCallback.onAction(UserActionService.UserAction.ACTION_USER_ZOOM_SWITCH_CAMERA_LENS, currentLensType);
                    }
                    begin.end();
                });

                // When wide 16:9 is supported, the size comes from predictCaptureSize. Otherwise,
                // when post-processing applies and the new lens uses its own resolution, it comes
                // from that lens's characteristics. In every other case it stays null and no size
                // is written.
                Size captureRes = null;
                if (CameraUtil.isWideSixteenToNineSupported()) {
                    captureRes = predictCaptureSize(context, mode, false, currentLensType);
                } else if (ZoomCapabilityUtil.isPostProcessSupport(mode.getCaptureFlow().getRequestBuilder())) {
                    SilentCameraCharacteristics chara = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(currentLensType);
                    if (CameraUtil.isPostProcessModeUseCurrentCameraRes(chara)) {
                        captureRes = CameraResolutionUtil.getCaptureSize(chara, context, mode.getModeName());
                    }
                }

                // REAL_JPEG_SIZE is sent as [width, height] to both flows.
                if (captureRes != null) {
                    Log.info(TAG, "setParameterRealJpegSize " + captureRes);
                    mode.getPreviewFlow().setParameter(
                            vendor.camera.metadata.RequestKeys.REAL_JPEG_SIZE, new int[]{captureRes.getWidth(), captureRes.getHeight()});
                    mode.getCaptureFlow().setParameter(
                            vendor.camera.metadata.RequestKeys.REAL_JPEG_SIZE, new int[]{captureRes.getWidth(), captureRes.getHeight()});
                }
            }
        } else {
            Log.warn(TAG, "not set real jpeg size");
        }
        beginJpegSize.end();

        // special zoom capture
        Log beginSpecial = Log.begin(TAG, "setParameterSpecialZoomCapture");
        // The special-zoom flag is set to 1, one preview request goes out with it, then it is
        // reset to 0 so only that request carries it; the reset runs even when no request could be
        // sent.
        boolean isSpecialZoomSupport =
                CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(context,
                        CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics()));
        if (isSpecialZoomSupport && ZoomSmoothCalculator.isModeSupported(mode.getModeName())) {
            mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.SPECIAL_ZOOM_CAPTURE, (byte) 1);
            CaptureRequestBuilder builder = mode.getPreviewFlow().getRequestBuilder();
            if (mode.getPreviewFlow() instanceof PreviewFlowImpl && builder != null) {
                ((PreviewFlowImpl)mode.getPreviewFlow()).previewCapture(builder);
            }
            mode.getPreviewFlow().setParameter(vendor.camera.metadata.RequestKeys.SPECIAL_ZOOM_CAPTURE, (byte) 0);
        }
        beginSpecial.end();

        // control front camera zoom for twins video
        if (mode != null && mode.getPreviewFlow() instanceof BaseTwinsPreviewFlowImpl
                && ModeUtil.isIxdeZoModeWithFrontBackCamera(mode.getModeName())) {
            float frontZoom = ZoomCapabilityUtil.getDualVideoFrontZoom();
            // The front camera is zoomed only for a positive front zoom value, which serves as all
            // three crop arguments.
            if (!(frontZoom <= 0f)) {
                Rect frontSenorArray = getSensorRect(CameraUtil.getFrontCameraCharacteristics());
                Rect frontRect = CameraUtil.getCenterZoomRect(frontSenorArray, frontZoom, frontZoom, frontZoom);
                Log.info(TAG, "frontZoom = " + frontZoom + ", cropRegion=" + frontRect + ", frontSenorArray=" + frontSenorArray);
                BaseTwinsPreviewFlowImpl previewFlow = (BaseTwinsPreviewFlowImpl)mode.getPreviewFlow();
                // These writes reach only the front camera's requests, leaving the main camera's
                // crop and ratios as set above.
                previewFlow.setParameterOnlyFront(vendor.camera.metadata.RequestKeys.ZOOM_RATIO, frontZoom);
                if (CameraUtil.isControlZoomRatioSupported()) {
                    previewFlow.setParameterOnlyFront(vendor.camera.metadata.RequestKeys.CONTROL_ZOOM_RATIO, frontZoom);
                }
                previewFlow.setParameterOnlyFront(CaptureRequest.SCALER_CROP_REGION, frontRect);
            }
        }
        // One preview capture pushes every parameter written above.
        mode.getPreviewFlow().capture(null);
        return calculateRect;
    }

    /**
     * Returns null for null characteristics. When only the secondary sensor is used, its vendor
     * array of four ints is read as left, top, right, bottom; a missing or wrong-length array logs
     * a warning and falls back to the active array size.
     */
    private Rect getSensorRect(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.debug(TAG, "characteristics is null");
            return null;
        }
        if (Util.isUsingSecondarySensorOnly()) {
            int[] secondaryCorrectedSensorSize = characteristics.get(vendor.camera.metadata.CharacteristicsKeys.SECONDARY_SENSOR_ARRAY_SIZE);
            Log.debug(TAG, "Get " + vendor.camera.metadata.CharacteristicsKeys.SECONDARY_SENSOR_ARRAY_SIZE.getName() + " : "
                    + Arrays.toString(secondaryCorrectedSensorSize));
            if (secondaryCorrectedSensorSize != null && secondaryCorrectedSensorSize.length == 4) {
                return new Rect(secondaryCorrectedSensorSize[0], secondaryCorrectedSensorSize[1],
                        secondaryCorrectedSensorSize[2], secondaryCorrectedSensorSize[3]);
            }
            Log.warn(TAG, "Error translating " + vendor.camera.metadata.CharacteristicsKeys.SECONDARY_SENSOR_ARRAY_SIZE.getName() + " : "
                    + Arrays.toString(secondaryCorrectedSensorSize));
        }

        return characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    /**
     * calculate capture resolution size
     *
     * @param context context
     * @param mode mode
     * @param runByExpect flag passed to the wide-angle check
     * @param lensType current camera lens type
     * @return capture resolution
     */
    public static Size predictCaptureSize(Context context, Mode mode, boolean runByExpect, int lensType) {
        if (context == null || mode == null || !(mode.getCaptureFlow() instanceof CaptureFlowImpl)) {
            return null;
        }
        Log log = Log.begin(TAG, "predictCaptureSize");

        String cameraId;
        // && binds tighter than ||, so super macro mode picks the wide-angle camera for any lens
        // type, while lens type 4 also needs a zoom capture flow.
        if (lensType == 4 && ZoomCapabilityManager.isZoomCaptureFlow(mode, runByExpect)
                || "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(mode.getModeName())) {
            cameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        } else {
            cameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
        }
        SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(cameraId);
        Size result = CameraResolutionUtil.getCaptureSize(characteristics, context, mode.getModeName());

        log.end();
        return result;
    }

    public static void setTargetZoomListener(TargetZoomListener listener) {
        targetZoomListener = listener;
    }

    @Override
    public float calcRatioByCropRegion(Rect cropRegion) {
        if (sensorArray == null) {
            Log.error(TAG, "mSensorArray is null");
            return 1.0f;
        }
        // Zoom ratio as sensor width over crop width; e.g. 4000 / 2000 gives 2.0.
        return (float) sensorArray.width() / (float) cropRegion.width();
    }

    @Override
    public void setSwitchCameraListener(ZoomSwitchCameraEndListener listener) {
    }

    public void setActionCallback(UserActionService.ActionCallback callback) {
        this.actionCallback = callback;
    }

    @Override
    public boolean isOnlySupportClick(float ratio) {
        // Returns the constructor flag for any ratio.
        return this.onlySupportClick;
    }

    @Override
    public List<ZoomChoice> getSpecialValues(float value) {
        return this.specialValues;
    }

    /**
     * judge is current raw open
     *
     * @return false
     */
    @Override
    public boolean isCurrentRawOpen() {
        return false;
    }

    public interface TargetZoomListener {
        float getTargetZoomValue();

        boolean isSmoothRunning();
    }
}
