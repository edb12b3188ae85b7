/*
 * Fills the preview request used when starting straight into photo mode. onBusRegistered marks
 * photo mode active on the camera service. configurePreviewRequest then writes the scene,
 * stabilisation, sensor, colour effect, zoom and watermark keys, reading persisted preferences and
 * base-class state such as dualMode, realCaptureSize and smallPreviewSize. Zoom is restored from a
 * saved crop region when one exists and is otherwise derived from the stored default zoom value.
 * getBusListener returns this instance, so onCameraOpened receives camera-opened events and passes
 * them to the base class.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import org.greenrobot.eventbus.Subscribe;

import capability.CameraCapabilitiesWrap;
import app.ui.CaptureMetadataKeys;
import com.huawei.camera2ex.CaptureRequestEx;
import app.function.AutoWatermarkFunction;
import zoom.ZoomCapabilityManager;

/**
 * Controller for photo mode quick start.
 */
public final class PhotoQuickStartController extends BaseQuickStarter {
    private static final String TAG = "d0";

    /**
     * constructor for PhotoQuickStartController
     *
     * @param activity              the activity
     * @param cameraService         the camera service
     * @param startPreviewManager_  the start preview manager
     * @param cameraCharacteristics the opened camera's characteristics
     */
    PhotoQuickStartController(Activity activity, CameraService cameraService, StartPreviewManager startPreviewManager_, SilentCameraCharacteristics cameraCharacteristics) {
        super(activity, cameraService, startPreviewManager_,cameraCharacteristics);
    }

    @Override
    final Object getBusListener() {
        return this;
    }

    /**
     * Photo mode is identified by its class name. The same name is used later to look up the scene
     * mode enum in configurePreviewRequest.
     */
    @Override
    final void onBusRegistered(CameraService cameraService) {
        cameraService.onModeActive(
                "com.huawei.camera2.mode.photo.PhotoMode"
        );
    }

    /**
     * Method to set quick parameters.
     *
     * @param previewBuilder the preview builder
     */
    @Override
    protected final void configurePreviewRequest(CaptureRequestBuilder previewBuilder) {
        // With a null builder the method logs and returns, so none of the keys below get set.
        if (previewBuilder == null) {
            Log.warn(TAG, "setQuickParameters previewBuilder is null.");
            return;
        }

        // 拍照模式
        int mode = CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.photo.PhotoMode");
        Log.info(TAG, "set scene mode for PhotoMode, TAG: " +
                CaptureMetadataKeys.cameraSceneMode + ",scene mode = " + mode);
        previewBuilder.set(CaptureMetadataKeys.cameraSceneMode, mode);

        // Mono mode, optical stabilisation and the extended scene mode are written for every
        // product before any product-specific keys.
        previewBuilder.set(CaptureRequestEx.HUAWEI_MONO_MODE, (byte) 0);

        previewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);

        previewBuilder.set(CaptureMetadataKeys.extSceneMode,
                (byte) 33);

        // Car products skip both hwCamera2Flag and imagePostProcessMode.
        if (!ProductTypeUtil.isCarProduct()) {
            previewBuilder.set(CaptureMetadataKeys.hwCamera2Flag,
                    (byte) 1);
            previewBuilder.set(CaptureMetadataKeys.imagePostProcessMode,
                    (byte) 1);
        }

        // The smart capture key is only set when AI is available for this context and camera.
        // Otherwise it is left unset rather than written as 0.
        if (CustomConfigurationUtil.isAiAvailable(context, cameraCharacteristics)) {
            Log.debug(TAG, "set NorraTo ON: ");
            previewBuilder.set(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE,
                    (byte) 1);
        }
        // Dual sensor mode is 3 when either the base class's dualMode flag is set or the AI
        // dual-flow check passes, and 0 otherwise. The log line prints dualMode alone, not the AI
        // check result.
        previewBuilder.set(CaptureMetadataKeys.dualSensorMode,
                (dualMode || CameraUtilHelper.shouldSetDualFlowInAi(cameraCharacteristics, context)) ?
                        (byte) 3 : (byte) 0);
        Log.debug(TAG, "set HUAWEI_DUAL_SENSOR_MODE " + dualMode + " builder " + previewBuilder);

        previewBuilder.set(CaptureMetadataKeys.captureStreamResolution, realCaptureSize);

        // On fold-display products the mirror mode is 1 only when the display mode is 3, and 0
        // otherwise. Other products leave the key unset.
        if (ProductTypeUtil.isFoldDispProduct()) {
            Byte mirrorMode = (byte) 0;
            if (AppUtil.getDisplayMode() == 3) {
                mirrorMode = (byte) 1;
            }
            previewBuilder.set(CaptureMetadataKeys.foldProductMirrorMode, mirrorMode);
        }
        if (Util.isAlgoArch2()) {
            previewBuilder.set(CaptureMetadataKeys.multiCamFeatureMode, 0);
        }

        previewBuilder.set(CaptureMetadataKeys.multiCamFeatureMode, 0);

        // Both beauty keys are written as 0 for the quick start preview.
        previewBuilder.set(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) 0);

        previewBuilder.set(CaptureMetadataKeys.specificBeautySkinSmoothLevel, (byte) 0);

        previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        previewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

        // The camera id comes from persisted preferences read with 55, with the back camera name
        // as default. Whether that camera faces back later picks preference type 2 (back) or 1
        // (otherwise) for the colour-mode lookup.
        String cameraId = ConstantValue.CAMERA_BACK_NAME;
        cameraId = PreferencesUtil.readPersistCameraId(55, cameraId);
        boolean isBackCamera;
        if (CameraCapabilitiesWrap.getInstance().isBackFacingCamera(cameraId)) {
            isBackCamera = true;
        } else {
            isBackCamera = false;
        }
        String settingKey;
        int defaultEffectIndex;

        // the filter effect is used only when the flag is on and the camera supports color effect
        boolean isEffectSupport = true;
        // isEffectSupport becomes false when the filter feature is off or when the entry camera's
        // characteristics fail the filter check. If the context is not an Activity, it stays true
        // without any camera check.
        if (CustomConfigurationUtilHelper.isFilterEffectSupported()) {
            Context context = this.context;
            if (context instanceof Activity) {
                Activity activity = (Activity) this.context;
                int cameraType = ActivityUtil.getCameraEntryType(activity);
                // This entry camera is chosen by the activity's entry type, so it can differ from
                // the cameraId read above.
                String cameraEntry = PreferencesUtil.readPersistCameraId(cameraType, ConstantValue.CAMERA_BACK_NAME);
                if (!FilterEffectUtil.isCameraFilterSupported(
                        CameraCapabilitiesWrap.getInstance().getCameraCharacteristics(cameraEntry))) {
                    isEffectSupport = false;
                    Log.error(TAG, "isEffectFilterSupported support color effect = false");
                } else {
                    isEffectSupport = true;
                }
            }
        } else {
            isEffectSupport = false;
            Log.info(TAG, "Filter is not supported.");
        }

        // The branches differ only in the preference key: filter-effect or colour-mode. Each has
        // its own key for fold products with a second display.
        if (isEffectSupport) {
            defaultEffectIndex = FilterEffectUtil.defaultIndex;
            settingKey = ProductTypeUtil.isFoldProductWithSecondDisp() ?
                    "photo_effect_extension_v2_fold" : "photo_effect_extension_v2";
        } else {
            defaultEffectIndex = FilterEffectUtil.defaultIndex;
            settingKey = ProductTypeUtil.isFoldProductWithSecondDisp() ?
                    "photo_colormode_extension_v2_fold" : "photo_colormode_extension_v2";
        }

        int cameraType = isBackCamera ? 2 : 1;
        // The stored string defaults to "0". It is parsed to a filter index and then narrowed to a
        // byte for the classification checks.
        String colorMode = PreferencesUtil.readString("persist_on_awhile", settingKey, cameraType,
                55, "0");
        int colorModeIntVaule = FilterEffectUtil.parseFilterIndex(colorMode);
        byte colorModeValue = (byte) colorModeIntVaule;
        // A normal colour index is sent as the effect mode minus 9, with level 16. For example, a
        // stored index of 10 becomes effect mode 1.
        if (FilterEffectUtil.isNormalColorIndex(colorModeValue)) {
            Log.debug(TAG, "is Normal Color");
            previewBuilder.set(CaptureMetadataKeys.colorEffectMode, (byte) (colorModeIntVaule - 9));
            previewBuilder.set(CaptureMetadataKeys.colorEffectLevel, 16);
        } else if (FilterEffectUtil.isLeicaFilter(colorModeValue)) {
            Log.debug(TAG, "is Leica Color");
            previewBuilder.set(CaptureMetadataKeys.colorMode, colorModeValue);
            previewBuilder.set(CaptureMetadataKeys.colorEffectLevel, (Integer) null);
        } else {
            Log.error(TAG, "Color Effect id is error.");
        }

        previewBuilder.set(CaptureMetadataKeys.aiMovieMode,
                (byte) 0);

        // 根据此前记录的变焦系数进行复原
        Rect cropRegion = null;
        // The crop region and ratio are only read back when the context is an Activity. Otherwise
        // both stay null and the default path below runs.
        Float ratio = null;
        if (context instanceof Activity) {
            cropRegion = PreferencesUtil.readCropRegion((Activity) context);
            ratio = PreferencesUtil.readZoomRatio((Activity) context);
        }
        boolean isRatioNeeded = true;
        // A saved crop region is applied as-is. On the second algorithm architecture it is also
        // sent as left, top, width, height; for example Rect(100, 50, 900, 650) becomes [100, 50,
        // 800, 600]. isRatioNeeded stays true here, so the saved ratio is written below just as it
        // was read.
        if (cropRegion != null) {
            Log.debug(TAG, "read crop region, rect: " + cropRegion);
            previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            if (Util.isAlgoArch2()) {
                int[] algoZoomRegion = new int[4];
                algoZoomRegion[0] = cropRegion.left;
                algoZoomRegion[1] = cropRegion.top;
                algoZoomRegion[2] = cropRegion.width();
                algoZoomRegion[3] = cropRegion.height();
                previewBuilder.set(CaptureMetadataKeys.multiCamConfigScalerCropRegion, algoZoomRegion);
            }
        } else {
            // 快启没有取到缓存的cropregion
            // 尝试基于默认的ratio算出cropregion
            ratio = ZoomCapabilityManager.getShowingRatio(0, CameraUtil.getBackCameraCharacteristics());
            // This path replaces ratio with the back camera's showing ratio for index 0. The zoom
            // value is that ratio times the stored default zoom, rounded; for example 1.0 times
            // 2.5 gives 3.
            final float defaultZoom = PreferencesUtil.readDefaultZoomValue();
            int defaultZoomValue = Math.round(ratio * defaultZoom);

            Log.debug(TAG, "set default Zoom Value for quick start: " + defaultZoomValue);
            final Rect defaultImageCropRegion = ZoomUtils.getCropRegion(defaultZoomValue);
            // If ZoomUtils returns no crop region, neither the crop region nor any of the zoom
            // ratio keys below are written.
            if (defaultImageCropRegion == null) {
                Log.info(TAG, "quick sterter crop region is null, when zoom is default, no setup required.");
                isRatioNeeded = false;
            } else {
                previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, defaultImageCropRegion);
            }
        }

        //setting ratio parameter
        if (isRatioNeeded) {
            // The ratio goes to the vendor zoom key, and to the standard zoom ratio key only when
            // the device supports it. specialZoomCapture is reset to 0.
            Log.info(TAG, "quick sterter set zoom ratio : " + ratio);
            previewBuilder.set(CaptureMetadataKeys.zoomRatio, ratio);
            if (CameraUtil.isControlZoomRatioSupported()) {
                previewBuilder.set(CaptureMetadataKeys.standardZoomRatio, ratio);
            }
            previewBuilder.set(CaptureMetadataKeys.specialZoomCapture, (byte) 0);
        }

        // The picture-in-picture preview size is sent as a pixel count, height times width, so
        // 1280 by 720 gives 921600. It is only sent when smallPreviewSize is known.
        if (CameraUtil.isSupportPicInPic(cameraCharacteristics) && smallPreviewSize != null) {
            previewBuilder.set(CaptureMetadataKeys.hwSketchPreviewSize,
                    smallPreviewSize.getHeight() * smallPreviewSize.getWidth());
        }

        // Front camera watermark support picks preference type 3, otherwise 2, for reading the
        // auto watermark setting. The setting defaults to "off" and is converted to the byte that
        // goes into the request.
        boolean isSupportWaterFrontVideo = CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics());
        int wmAiScene = isSupportWaterFrontVideo ? 3 : 2;
        String waterMarkTag = PreferencesUtil.readString("persist_forever",
                "auto_watermark", wmAiScene, 55,
                "off");
        Log.debug(TAG, "setWaterMarkMode value = " + waterMarkTag);
        byte waterMarkType = AutoWatermarkFunction.toWatermarkValue(waterMarkTag);
        Log.debug(TAG, "setWaterMarkMode valueReal = " + waterMarkType);
        previewBuilder.set(CaptureMetadataKeys.dmWaterMarkMode,
                waterMarkType);
    }

    @Subscribe
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        super.onCameraOpened(cameraOpened);
    }
}
