/*
 * Turns a requested zoom ratio into a centered sensor crop and sets it, with the ratio itself, on
 * both the preview and capture flows of the current mode, then sends one preview capture so the
 * values take effect. The constructor reads the active sensor array once and precomputes a fixed
 * crop for the smart follow mode from the zoom capability array. After the crop is set, zoom asks
 * ZoomCapabilityManager which physical lens fits the ratio. When that lens changes, it records the
 * new lens, queues a notification to the action callback and updates the capture stream
 * resolution. Dual-view front/back modes also get a separate crop for the front camera.
 */
package com.huawei.camera2.function.zoom.controller;

import app.camera.halffold.LogUtil;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseTwinsPreviewFlowImpl;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.HwCameraAdapterWrap;
import app.camera.zoom.ZoomSmoothCalculator;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State kept between calls is lensType, the lens chosen by the last zoom, and actionCallback,
 * which setActionCallback must store before any lens change can be reported.
 */
public class DefaultZoomController implements ZoomControllerInterface
{

    /**
     * Constructor
     * @param mode The mode
     * @param cameraService The camera service for current camera
     * @param onlySupportClick Only support button click operation
     * @param context The context
     */
    public DefaultZoomController(Mode mode, CameraService cameraService, boolean onlySupportClick, Context context)
    {
        this.context = context;
        this.mMode = mode;
        this.mCameraService = cameraService;
        // getActiveArraySize returns null for null characteristics, in which case
        // calcRatioByCropRegion falls back to 1.0.
        Rect sensorArray = getActiveArraySize(mCameraService.getCameraCharacteristics());
        SilentCameraCharacteristics characteristics = mCameraService.getCameraCharacteristics();
        // The region stays the full active array only when the capability array is empty, holds no
        // complete group, or has a zero leading value; otherwise it is cropped below with either
        // the ratio found or the default 0.6.
        Rect smartFollowRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        float ratio = 0.6f;
        int[] zoomCapabilityArray = ZoomCapabilityManager.getZoomCapabilityArray(characteristics);
        if (zoomCapabilityArray != null && zoomCapabilityArray.length != 0)
        {
            // Number of 9-value groups after the leading value
            int len = (zoomCapabilityArray.length - 1) / 9;
            // The leading value is the divisor at the ratio step, so a zero there skips the search
            // entirely. Example: 19 entries give (19 - 1) / 9 = 2 groups, whose first values sit
            // at indices 1 and 10.
            if (len != 0 && zoomCapabilityArray[0] != 0)
            {
                // The bounds check ends the loop at the first group whose index i * 9 + 3 would
                // run past the array.
                for (int i = 0; i < len; i++)
                {
                    // Find the group whose second value is 55
                    if ((i * 9 + 1) <= zoomCapabilityArray.length - 1 && (i * 9 + 3) <= zoomCapabilityArray.length - 1)
                    {
                        if (zoomCapabilityArray[i * 9 + 1] == 55)
                        {
                            // Example: a leading value of 1000 and a group value of 600 give a
                            // ratio of 0.6; the break makes the first matching group win.
                            ratio = zoomCapabilityArray[i * 9 + 3] / (float) zoomCapabilityArray[0];
                            LogUtil.debugFloat("tracking zoom ratio = ", ratio, "b");
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                // This runs whether or not a group matched, so with no match the default ratio of
                // 0.6 is used.
                smartFollowRegion = CameraUtil.getCenterZoomRect(smartFollowRegion, ratio, 10.0f, 0.6f);
            }
        }
        this.mSmartFollowRegion = smartFollowRegion;
        this.mSensorArray = sensorArray;
        this.onlySupportClick = onlySupportClick;
        // Created empty; getSpecialValues hands out this same list.
        specialValues = new ArrayList<>(10);
    }

    /**
     * notify switch camera lens
     */
    public static void notifySwitchCameraLens(DefaultZoomController mZoomController, boolean switching)
    {
        Log b = Log.begin("b", "on ACTION_USER_ZOOM_SWITCH_CAMERA_LENS ");
        UserActionService.ActionCallback callback = mZoomController.actionCallback;
        // Nothing is reported while switching is true or before a callback has been stored. The
        // lens type is read from the controller when this runs, so it reflects the most recent
        // zoom call.
        if (callback != null && !switching)
        {
            callback.onAction(UserActionService.UserAction.ACTION_USER_ZOOM_SWITCH_CAMERA_LENS, mZoomController.lensType);
        }
        b.end();
    }

    @Override
    public boolean isCurrentRawOpen()
    {
        // Always false; WideZoomController inherits this unchanged.
        return false;
    }

    @Override
    public float calcRatioByCropRegion(@NonNull Rect cropRect)
    {
        if (mSensorArray == null)
        {
            Log.error("b", "mSensorArray is null");
            return 1.0f;
        }
        // The result is the sensor width divided by the crop width, and heights are not consulted.
        // For example, a 4000-pixel array with a 2000-pixel crop gives 2.0, and a zero-width crop
        // gives positive infinity.
        return mSensorArray.width() / (float) cropRect.width();
    }

    @Override
    public void setSwitchCameraListener(ZoomSwitchCameraEndListener listener)
    {
    }

    @Override
    public Rect zoom(float ratio, float min, float offsetY, float max, boolean isSuperMacroZoomCapture)
    {
        Rect cropRegion;
        Log b = Log.begin("b", "zoom math calculation for cropRegion");
        float realZoom = ratio < max ? max : ratio;
        if (ratio < max)
        {
            Log.info("b", "Set ratio is less than min value, reset. ratio: " + ratio + " minValue: " + max);
        }
        ratio = realZoom;
        // The crop is computed before the mode check. It is returned to the caller even in smart
        // follow mode, where mSmartFollowRegion is applied instead.
        cropRegion = CameraUtilHelper.getCenterZoomRect(mSensorArray, ratio, offsetY);
        b.end();
        // Smart follow ignores the requested ratio: both flows get the precomputed region and a
        // ratio of 1.0.
        if (MODE_TYPE_SMARTFOLLOW.equals(mMode.getModeName()))
        {
            Log.info("b", "smart follow mode " + mSmartFollowRegion);
            mMode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, mSmartFollowRegion);
            mMode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, mSmartFollowRegion);
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.zoomRatio, 1.0f);
            mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.zoomRatio, 1.0f);
            // The standard zoom ratio key is written only when CameraUtil reports control zoom
            // ratio support, and then it always matches the zoomRatio key.
            if (CameraUtil.isControlZoomRatioSupported())
            {
                mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, 1.0f);
                mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, 1.0f);
            }
        }
        else
        {
            b = Log.begin("b", "set crop region parameters zoom ratio : " + ratio);
            // Preview and capture flows receive the same crop and ratio, so their parameters stay
            // identical.
            mMode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            mMode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
            mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
            b.end();
            if (CameraUtil.isControlZoomRatioSupported())
            {
                mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, ratio);
                mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, ratio);
            }
        }

        // choose the suitable lens
        b = Log.begin("b", "setParameterRealJpegSize");
        boolean isFrontCamera = CameraUtil.isFrontCamera(mCameraService.getCameraCharacteristics());
        // Lens selection runs only for a rear camera whose capture flow is a CaptureFlowImpl;
        // otherwise the warning below is logged and lensType is left unchanged.
        if (!isFrontCamera && mMode.getCaptureFlow() instanceof CaptureFlowImpl)
        {
            boolean isZoomCaptureFlow = isSuperMacroZoomCapture;
            // Super macro mode always counts as a zoom capture flow, whatever the caller passed.
            if (MODE_TYPE_SUPERMACRO.equals(mMode.getModeName()))
            {
                isZoomCaptureFlow = true;
            }
            int newLensType = ZoomCapabilityManager.getZoomMode(false, ratio, isZoomCaptureFlow, mMode);
            FeatureConflictUtil.appendAndDebugLog(
                    androidx.constraintlayout.solver.MessageJoin.builderOf("newLensType: ", newLensType, " currentLensType: "),
                    lensType, "b");
            // For the same lens as the last call, nothing is notified and the capture resolution
            // is left unchanged.
            if (lensType == newLensType)
            {
                androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("same lens type: "), lensType, "b");
            }
            else
            {
                // lensType starts at 0, so the first call that maps to any other type takes this
                // branch.
                lensType = newLensType;
                // Records the new physical lens, then queues the notification on
                // HandlerThreadUtil's executor instead of running it inline. Because
                // isSuperMacroZoomCapture is passed as the switching flag, no callback fires for
                // super macro zoom captures.
                CameraResolutionUtil.setCurrentPhysicalId(newLensType);
                // Notify that switch the lens type
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> notifySwitchCameraLens(this, isSuperMacroZoomCapture));
                Size size = null;
                // The size comes from one of two paths: with 16:9 wide support it is predicted
                // from the mode and the new lens; otherwise, on a dual-camera request, it is read
                // from the new lens's own characteristics. If neither path yields a size, it stays
                // null and the stream resolution is not touched.
                if (CameraUtil.isWideSixteenToNineSupported())
                {
                    size = predictCaptureSize(context, mMode, false, lensType);
                }
                // Use the capture size of the new physical lens when required
                else if (ZoomCapabilityManager.isDualCameraRequest(mMode.getCaptureFlow().getRequestBuilder()))
                {
                    SilentCameraCharacteristics characteristics2 = HwCameraAdapterWrap.getCameraAbility()
                            .getCameraCharacteristics(lensType);
                    Log postProcessLog = Log.begin("b", "update PostProcessModeUseCamRes");
                    if (CameraUtil.isPostProcessModeUseCurrentCameraRes(characteristics2))
                    {
                        // The new resolution architecture looks sizes up per physical id, while
                        // the older path uses only the characteristics and the mode name.
                        if (ReadJsonUtils.getIsNewResolutionArch())
                        {
                            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("physicalId2: "), lensType, "b");
                            size = CameraResolutionUtil.getJsonCaptureSize(characteristics2, context, mMode.getModeName(), lensType);
                        }
                        else
                        {
                            size = CameraResolutionUtil.getCaptureSize(characteristics2, context, mMode.getModeName());
                        }
                    }
                    postProcessLog.end();
                }
                if (size != null)
                {
                    Log.info("b", "setParameterRealJpegSize " + size);
                    // Width and height go to both flows as a two-element int array.
                    mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.captureStreamResolution,
                            new int[] {size.getWidth(), size.getHeight()});
                    mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.captureStreamResolution,
                            new int[] {size.getWidth(), size.getHeight()});
                }
            }
        }
        else
        {
            Log.warn("b", "not set real jpeg size");
        }
        b.end();

        b = Log.begin("b", "setParameterSpecialZoomCapture");
        if (CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(context, CameraUtil.isFrontCamera(mCameraService.getCameraCharacteristics()))
                && ZoomSmoothCalculator.isModeSupported(mMode.getModeName()))
        {
            // The flag is set to 1, sent on a single preview capture, then reset to 0, so only
            // that one request carries it. If the flow is not a PreviewFlowImpl or has no builder,
            // the flag is set and cleared without any request being sent.
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.specialZoomCapture, (byte) 1);
            CaptureRequestBuilder pvBuilder = mMode.getPreviewFlow().getRequestBuilder();
            if (mMode.getPreviewFlow() instanceof PreviewFlowImpl && pvBuilder != null)
            {
                ((PreviewFlowImpl) mMode.getPreviewFlow()).previewCapture(pvBuilder);
            }
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.specialZoomCapture, (byte) 0);
        }
        b.end();
        // Dual-view front/back modes also zoom the front camera, using the fixed ratio from its
        // characteristics instead of the requested one; a result of 0 means unavailable and skips
        // this step.
        if (mMode.getPreviewFlow() instanceof BaseTwinsPreviewFlowImpl
                && ModeUtil.isIxdeZoModeWithFrontBackCamera(mMode.getModeName()))
        {
            float frontZoom = getFrontCameraZoomRatio();
            if (frontZoom > 0.0f)
            {
                Rect frontSensorArray = getActiveArraySize(CameraUtil.getFrontCameraCharacteristics());
                Rect frontCropRegion = CameraUtil.getCenterZoomRect(frontSensorArray, frontZoom, frontZoom, frontZoom);
                Log.info("b",
                        "frontZoom = " + frontZoom + ", cropRegion=" + frontCropRegion + ", frontSenorArray=" + frontSensorArray);
                BaseTwinsPreviewFlowImpl flowImpl = (BaseTwinsPreviewFlowImpl) mMode.getPreviewFlow();
                flowImpl.setParameterOnlyFront(CaptureMetadataKeys.zoomRatio, frontZoom);
                if (CameraUtil.isControlZoomRatioSupported())
                {
                    flowImpl.setParameterOnlyFront(CaptureMetadataKeys.standardZoomRatio, frontZoom);
                }
                flowImpl.setParameterOnlyFront(CaptureRequest.SCALER_CROP_REGION, frontCropRegion);
            }
        }
        // Sends the parameters set above with one preview capture before returning the crop
        // computed from the ratio.
        mMode.getPreviewFlow().capture(null);
        return cropRegion;
    }

    /**
     * Get the zoom ratio of the front camera in dual view, 0 if unavailable
     * @return front zoom ratio
     */
    private static float getFrontCameraZoomRatio()
    {
        SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontCharacteristics == null)
        {
            Log.info("b", "characteristics is null");
            return 0.0f;
        }
        Integer frontDualViewZoomRatio = frontCharacteristics.get(CameraCapabilityKeys.frontDualViewZoomRatio);
        if (frontDualViewZoomRatio == null)
        {
            Log.info("b", "frontDualViewZoomRatio is null");
            return 0.0f;
        }
        // The capability stores the ratio times 100, so 150 yields 1.5. The 0 returned for either
        // missing value tells zoom to skip the front crop.
        return frontDualViewZoomRatio.intValue() / 100.0f;
    }

    /**
     * predict capture size
     * @param context application context
     * @param mode current mode
     * @param isSuperMacroZoomCapture super macro zoom capture flag
     * @param physicalId cur physicalId
     * @return Size
     */
    @Nullable
    public static Size predictCaptureSize(Context context, Mode mode, boolean isSuperMacroZoomCapture, int physicalId)
    {
        // Returns null without a context or mode, or when the capture flow is not a
        // CaptureFlowImpl, which matches the guard in zoom.
        if (context == null || mode == null || !(mode.getCaptureFlow() instanceof CaptureFlowImpl))
        {
            return null;
        }
        Log b = Log.begin("b", "predictCaptureSize");
        String cameraId;
        // The wide-angle camera's characteristics are used when physicalId is 4 in a zoom capture
        // flow, or in super macro mode; every other case uses the default camera.
        if ((physicalId == 4 && ZoomCapabilityManager.isZoomCaptureFlow(mode, isSuperMacroZoomCapture))
                || MODE_TYPE_SUPERMACRO.equals(mode.getModeName()))
        {
            cameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        }
        else
        {
            cameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
        }
        SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(cameraId);
        Size size = ReadJsonUtils.getIsNewResolutionArch()
                ? CameraResolutionUtil.getJsonCaptureSize(characteristics, context, mode.getModeName(), physicalId)
                : CameraResolutionUtil.getCaptureSize(characteristics, context, mode.getModeName());
        b.end();
        return size;
    }

    /**
     * Get sensor active array size
     * @param characteristics camera characteristics
     * @return Rect
     */
    private static Rect getActiveArraySize(SilentCameraCharacteristics characteristics)
    {
        if (characteristics == null)
        {
            Log.debug("b", "characteristics is null");
            return null;
        }
        // When only the secondary sensor is in use, the four values of hwSubActiveArraySize are
        // read as left, top, right and bottom. A missing or wrongly sized array logs a warning and
        // falls back to the standard active array size.
        if (Util.isUsingSecondarySensorOnly())
        {
            int[] subActiveArraySize = characteristics.get(CameraCapabilityKeys.hwSubActiveArraySize);
            Log.debug("b",
                    "Get " + CameraCapabilityKeys.hwSubActiveArraySize.getName() + " : " + Arrays.toString(subActiveArraySize));
            if (subActiveArraySize != null && subActiveArraySize.length == 4)
            {
                return new Rect(subActiveArraySize[0], subActiveArraySize[1], subActiveArraySize[2], subActiveArraySize[3]);
            }
            Log.warn("b",
                    "Error translating " + CameraCapabilityKeys.hwSubActiveArraySize.getName() + " : "
                            + Arrays.toString(subActiveArraySize));
        }
        return characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    @Override
    public final List<ZoomChoice> getSpecialValues(float max)
    {
        // Returns the controller's own list, not a copy, and ignores max; a caller that changes
        // the list changes what later calls see.
        return specialValues;
    }

    @Override
    public final boolean isOnlySupportClick(float value)
    {
        // Fixed at construction; the value argument is not consulted.
        return onlySupportClick;
    }

    /**
     * Set ActionService ActionCallback
     *
     * @param actionCallback ActionCallback
     */
    public final void setActionCallback(UserActionService.ActionCallback actionCallback)
    {
        // Until a callback is set, lens changes found by zoom are not reported.
        this.actionCallback = actionCallback;
    }

    private final Mode mMode;

    private final CameraService mCameraService;

    /**
     * Null when the camera characteristics were null at construction.
     */
    private final Rect mSensorArray;

    /**
     * Fixed crop for smart follow mode, computed once in the constructor.
     */
    private final Rect mSmartFollowRegion;

    private boolean onlySupportClick;

    private ArrayList<ZoomChoice> specialValues;

    private Context context;

    private UserActionService.ActionCallback actionCallback;

    /**
     * Physical lens type chosen by the last rear-camera zoom; each new choice is compared with it
     * so that a change is handled only once.
     */
    private int lensType = 0;

    /**
     * Compared with Mode.getModeName to select the smart follow and super macro paths.
     */
    private static final String MODE_TYPE_SMARTFOLLOW = "com.huawei.camera2.mode.smartfollow.SmartFollowMode";

    private static final String MODE_TYPE_SUPERMACRO = "com.huawei.camera2.mode.supermacro.SuperMacroMode";
}
