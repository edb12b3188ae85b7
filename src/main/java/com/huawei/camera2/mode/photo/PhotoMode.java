/*
 * Defines the standard single-shot photo mode for the plugin framework. init fills in the mode
 * attributes. getSupportedFeatures and getFeatureConflicts tell the framework which features
 * apply, and how they are constrained, for the current product type, camera and UI type. active
 * registers serviceHostCallback on the preview flow, and deactive removes it; on every completed
 * preview frame it updates motion-freeze and scene-mode values in the preview and capture flows.
 * captureCallback, handed out by getCaptureCallback, counts the frames of a multi-frame shot so
 * that sound and animation play once per shot.
 */
package com.huawei.camera2.mode.photo;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PhotoMode extends AbstractPhotoMode {
    protected static final String TAG = "PhotoMode";

    /**
     * Raw values of selroNiaModeKey in a capture result; getSceneMode switches on them, and any
     * value not listed here (for example 3) reaches the default branch and leaves sceneMode
     * unchanged.
     */
    private static final int HUAWEI_SMART_SUGGEST_MODE_PORTRAIT = 1;
    private static final int HUAWEI_SMART_SUGGEST_MODE_NIGHT = 2;
    private static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;
    private static final int HUAWEI_SMART_SUGGEST_MODE_SUNSET = 8;
    private static final int HUAWEI_SMART_SUGGEST_MODE_FIREWORKS = 9;
    private static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO = 10;
    private static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO_2_4 = 24;
    private static final int HUAWEI_SMART_SUGGEST_MODE_STAGE = 18;

    /**
     * Constructor.
     *
     * @param context
     *        pluginContext
     */
    public PhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController controller) {
        Log.debug(TAG, "photoMode init");
        // The superclass is initialised before any attribute is set here.
        super.init(environment, controller);
        // config setting
        attributes.setModeName("com.huawei.camera2.mode.photo.PhotoMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(54);
        attributes.setSupportedCamera(3);
        // The pro switch target is only set when isDmSupported is true; otherwise this method does
        // not touch it.
        if (CustomConfigurationUtil.isDmSupported()) {
            attributes.setProSwitchMode("com.huawei.camera2.mode.prophoto.ProPhotoMode");
        }
        attributes.setIsShowModeIndicator(false);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.photo.PhotoMode");
        attributes.setModeTitle(context.getString(2131886634));
        attributes.setModeDesc(pluginContext.getString(2131887179));
        attributes.setShutterButtonPreviewDescription(context.getString(2131886686));
        attributes.setShutterButtonCapturingDescription(context.getString(2131886686));
        attributes.setModeIcon(context.getDrawable(2131231544));
        attributes.setBackToModeName(null);
        attributes.setModeTitleId(2131886633);
        attributes.setModeIconId(2131231544);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface fei) {
        // The branches are tested in order, so a car product that is also a special product gets
        // the car list; both short lists are fixed-size Arrays.asList views and cannot be appended
        // to.
        if (ProductTypeUtil.isCarProduct()) {
            return Arrays.asList(
                    FeatureId.SMILE_CAPTURE,
                    FeatureId.MIRROR,
                    FeatureId.LOCATION,
                    FeatureId.PHOTO_PREVIEW,
                    FeatureId.SETTING_ENTRY,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.MUTE);
        } else if (ExceptionFormatter.isSpecialProduct()) {
            return Arrays.asList(
                    FeatureId.PHOTO_PREVIEW,
                    FeatureId.SETTING_ENTRY,
                    FeatureId.PHOTO_RESOLUTION);
        } else {
            // Conditional entries become null when their condition fails, so the returned list can
            // hold null elements; for example, on a front camera TELE_TRACKING_FUNCTION,
            // PICTURE_IN_PICTURE and the recognition entries are null while TWO_PICTURES and
            // EYE_DETECTION are present.
            List<FeatureId> list = new ArrayList<>(Arrays.asList(
                    FeatureId.OIS,
                    (ProductTypeUtil.isBaliSupportCollaboration() && !fei.isFrontCamera())
                            ? FeatureId.COLLABORATION_BUTTON_BOX : null,
                    FeatureId.FLASH,
                    FeatureId.FLASH_BOX,
                    FeatureId.RENRIREL_FLASH,
                    FeatureId.FRONT_LCD,
                    FeatureId.FLASH_FRONT_SOFT,
                    FeatureId.FLASH_FRONT_SOFT_BOX,
                    FeatureId.FLASH_FRONT_SOFT_LEVEL,
                    FeatureId.SAVE_RESTORE,
                    FeatureId.PHOTO_RESOLUTION,
                    FeatureId.ZOOM,
                    FeatureId.FILTER_EFFECT_TOGGLE,
                    FeatureId.FILTER_EFFECT_BOX,
                    FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                    FeatureId.BUTTON_BACK_SELFIE_ENTRY,
                    LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX : null,
                    LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX : null,
                    fei.isFrontCamera() ? null : FeatureId.FILTER_EFFECT_XMAGE_BOX,
                    FeatureId.MASTER_AI,
                    FeatureId.MASTER_AI_BOX,
                    FeatureId.SMART_CAPTURE_ENTRY,
                    FeatureId.SMART_CAPTURE_ENTRY_BOX,
                    FeatureId.EXTERNAL_CONFLICT,
                    FeatureId.SETTING_ENTRY,
                    FeatureId.SETTING_ENTRY_BOX,
                    FeatureId.VOLUME_KEY,
                    FeatureId.AUTO_WATERMARK,
                    FeatureId.RAPID_CAPTURE,
                    FeatureId.MUTE,
                    FeatureId.ASSISTANT_LINE,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.LOCATION,
                    FeatureId.TOUCH_CAPTURE,
                    FeatureId.ABNORMAL_SDCARD,
                    FeatureId.SMILE_CAPTURE,
                    FeatureId.MIRROR,
                    FeatureId.PREFER_STORAGE,
                    FeatureId.FRONT_GESTURE_CAPTURE,
                    FeatureId.FRONT_LCD_BOX,
                    FeatureId.PHOTO_RESOLUTION_BOX,
                    FeatureId.ASSISTANT_LINE_BOX,
                    FeatureId.HIGH_QUALITY_MODE_CAPTURE,
                    (CameraUtil.isSupportProMacro(fei.getCharacteristics()) ? FeatureId.SUPER_MACRO_ENTRY : null),
                    FeatureId.VOICE_CAPTURE_MODE,
                    FeatureId.ISO,
                    FeatureId.WHITE_BALANCE,
                    FeatureId.IMAGE_ADJUST,
                    FeatureId.SYSTEM_BACK,
                    FeatureId.HORIZONTAL_LEVEL,
                    FeatureId.MOVE_CAPTURE_BUTTON,
                    (fei.isFrontCamera() ? FeatureId.TWO_PICTURES : null),
                    (CameraUtil.isSmartAssistantBeautySupported(fei.getCharacteristics()) ? FeatureId.BEAUTY_LEVEL
                            : null),
                    (CameraUtil.isSmartAssistantBeautySupported(fei.getCharacteristics()) ? FeatureId.BACK_SKIN_SMOOTH
                            : null),
                    (CameraUtil.isSmartAssistantBeautySupported(fei.getCharacteristics()) ? FeatureId.BEAUTY_PORTRAIT
                            : null),
                    (fei.isFrontCamera() ? FeatureId.EYE_DETECTION : null),
                    FeatureId.BUTTON_BEST_MOMENT_ENTRY,
                    FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,
                    (fei.isFrontCamera() ? null : FeatureId.TELE_TRACKING_FUNCTION),
                    (fei.isFrontCamera() ? null : FeatureId.PICTURE_IN_PICTURE),
                    FeatureId.ACCESSIBILITY_HANDOFF,
                    (fei.isFrontCamera() ? null : FeatureId.TEXT_RECOGNITION),
                    (fei.isFrontCamera() ? null : FeatureId.QR_CODE_RECOGNITION),
                    (fei.isFrontCamera() ? null : FeatureId.TRIPOD_STABILIZER_FUNCTION),
                    FeatureId.DIRTY_LENS
            ));
            // The list is wrapped in an ArrayList so these helpers can append, which puts the
            // sensor HDR and HI_VISION entries at the end of the list.
            addSensorHdr(list, fei);
            addHiVisionEntry(list, fei);
            return list;
        }
    }

    /**
     * Adds both the sensor HDR feature and its box for every front camera, and for a back camera
     * only when its characteristics report back photo HDR support.
     */
    private void addSensorHdr(List<FeatureId> list, @NonNull FunctionEnvironmentInterface fei) {
        boolean isFrontSensorHdr = fei.isFrontCamera() || CameraUtil.isCameraBackPhotoHdrSupported(fei.getCharacteristics());
        if (isFrontSensorHdr) {
            list.add(FeatureId.SENSOR_HDR);
            list.add(FeatureId.SENSOR_HDR_BOX);
        }
    }

    /**
     * Bali and out-fold products always get both entries; other products get the box only in a
     * landscape UI type and the plain entry only for PHONE or ALT_MULTI_WINDOW, so a UI type
     * matching neither test gets no HI_VISION feature.
     */
    private void addHiVisionEntry(List<FeatureId> list, @NonNull FunctionEnvironmentInterface fei) {
        if (ProductTypeUtil.isBaliProduct() || ProductTypeUtil.isOutFoldProduct()) {
            list.add(FeatureId.HI_VISION_ENTRY_BOX);
            list.add(FeatureId.HI_VISION_ENTRY);
        } else {
            if (UiUtil.isLandscapeMode(fei.getUiService().getUiType())) {
                list.add(FeatureId.HI_VISION_ENTRY_BOX);
            }
            if (fei.getUiService().getUiType().equals(UiType.PHONE)
                    || fei.getUiService().getUiType().equals(UiType.ALT_MULTI_WINDOW)) {
                list.add(FeatureId.HI_VISION_ENTRY);
            }
        }
    }

    @Override
    public void active() {
        super.active();
        // Resetting to 0 forces the first preview frame with a nonzero scene mode to push
        // SMART_SCENE_MODE again, even if the value matches the one from the last activation.
        lastSceneMode = 0;
        SilentCameraCharacteristics cameraCharacteristics = cameraService.getCameraCharacteristics();
        // With null characteristics, isAiOpen and hdrNumbers keep whatever values they had before
        // and setMfnrState is not called.
        if (cameraCharacteristics != null) {
            isAiOpen = CustomConfigurationUtil.isAiSwitchOn(CameraUtil.getCameraId(cameraCharacteristics));
            Object hdrCaptureNumber = cameraCharacteristics.get(CameraCapabilityKeys.hdrCaptureNumbers);
            if (hdrCaptureNumber != null) {
                // hdrNumbers is only overwritten when the capability key is present.
                hdrNumbers = (Integer) hdrCaptureNumber;
            }
            setMfnrState(true);
        }

        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        // Hooking the preview flow makes scene and motion-freeze tracking run on every preview
        // result; the callback stays registered until deactive removes it.
        previewFlow.addCaptureCallback(serviceHostCallback);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        captureFlow.setTag("com.huawei.camera2.mode.photo.PhotoMode");
    }

    @Override
    public void deactive() {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        // The callback is removed before the superclass deactivates, so it no longer receives
        // preview results during teardown.
        previewFlow.removeCaptureCallback(serviceHostCallback);
        super.deactive();
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface fei) {
        // The beauty conflicts below are registered directly on uiService against SMART_ASSISTANT
        // rather than returned in this map.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        boolean isFrontCamera = fei.isFrontCamera();
        if (CameraUtil.isSmartAssistantBeautySupported(fei.getCharacteristics())) {
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
            uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
            uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
        }
        if (ProductTypeUtil.isCarProduct()) {
            map.put(FeatureId.MUTE, new ConflictParam().disable().hide());
            // On car products the local flag is recomputed from the characteristics, and this
            // value, not fei.isFrontCamera(), feeds the smile and mirror checks below.
            isFrontCamera = CameraUtil.isFrontCamera(fei.getCharacteristics());
            if (!isFrontCamera) {
                map.put(FeatureId.WATER_DROP_TIMER_CAPTURE, new ConflictParam().disable().hide());
            }
        }
        if (CustomConfigurationUtil.isNeedDisableSmileCaptureFunction(isFrontCamera)) {
            // Smile capture is disabled but not hidden, and carries the string id from CameraUtil.
            map.put(FeatureId.SMILE_CAPTURE, new ConflictParam().disable(CameraUtil.getSmileCaptureDisabledStringId()));
        }
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(isFrontCamera)) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }

        // Out-fold products get flash, front soft flash and watermark conflicts built from default
        // value sets; only the front soft flash call passes true.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, map, FlashUtil.getCurrentFlashSupportValues(ConstantValue.FLASH_VALUES_DEFAULT), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, map, ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, map, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }

        // This check reads fei.isFrontCamera() directly rather than the local flag, so the
        // car-product override above does not affect it.
        if (fei.isFrontCamera()) {
            Util.updateConflictForFrontFlash(map, true);
        }
        return map;
    }

    @Override
    protected boolean isSupportMultiFrames() {
        return true;
    }

    @Override
    public boolean capture(@NonNull CaptureParameter parameter) {
        // The skip check only applies to multi-frame shots; when
        // isNeedSkipCapture(captureDelayTime) is true, the method returns false and the superclass
        // capture is never started.
        if (captureNumber > 1) {
            if (isNeedSkipCapture(captureDelayTime)) {
                return false;
            }
        }
        return super.capture(parameter);
    }

    /**
     * Counts onCaptureStarted calls within the current shot; captureNum holds captureNumber as it
     * was when the shot began and starts at 1.
     */
    private int captureCount;
    private int captureNum = 1;

    @Override
    public void destroy() {
        super.destroy();
    }

    // Maps the smart suggestion reported by the capture result to the scene mode to use.
    private void getSceneMode(TotalCaptureResult totalCaptureResult) {
        // Works on a copy and writes it back only at the end, so every early return leaves
        // sceneMode untouched; for example, suggestion 2 sets 1 when the algorithm is not Arch1
        // and changes nothing when it is.
        int tempSceneMode = sceneMode;
        Integer selroNiaMode = totalCaptureResult.get(CaptureResultKeys.selroNiaModeKey);
        // Null or 0 means the frame carries no suggestion.
        if (selroNiaMode == null || selroNiaMode == 0) {
            return;
        }
        switch (selroNiaMode) {
            case HUAWEI_SMART_SUGGEST_MODE_NIGHT:
            case HUAWEI_SMART_SUGGEST_MODE_STAGE:
            case HUAWEI_SMART_SUGGEST_MODE_SUNSET:
            case HUAWEI_SMART_SUGGEST_MODE_FIREWORKS:
                if (Util.isAlgoArch1()) {
                    return;
                } else {
                    tempSceneMode = 1;
                }
                break;
            case HUAWEI_SMART_SUGGEST_MODE_PORTRAIT:
            case HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO:
            case HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO_2_4:
                // With Arch1, a current value of 1 becomes 25, a current value of 2 or 11 becomes
                // 26, and anything else becomes 16; without Arch1 every listed portrait or group
                // suggestion gives 16.
                if (Util.isAlgoArch1() && tempSceneMode == 1) {
                    tempSceneMode = 25;
                } else if (Util.isAlgoArch1() && (tempSceneMode == 2 || tempSceneMode == 11)) {
                    tempSceneMode = 26;
                } else {
                    tempSceneMode = 16;
                }
                break;
            case HUAWEI_SMART_SUGGEST_MODE_FOOD:
                tempSceneMode = 7;
                break;
            default:
                return;
        }
        sceneMode = tempSceneMode;
    }

    private void setMotionFreezeParam(@NonNull TotalCaptureResult result) {
        // Motion freeze is only applied to non-front cameras.
        boolean isFrontCamera = CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics());
        if (isFrontCamera) {
            return;
        }

        int[] motionFreeze = null;
        // Reading an unsupported result key can throw IllegalArgumentException; it is caught and
        // logged, motionFreeze stays null, and neither flow is changed.
        try {
            motionFreeze = result.get(CaptureResultKeys.motionFreezeResultKey);
        } catch (IllegalArgumentException ex) {
            Log.debug(TAG, "setMotionFreezeParam fial: " + CameraUtil.getExceptionMessage(ex));
        }

        // The same array is set on both flows so preview and still capture agree, and the preview
        // flow capture call comes only after both parameters are set.
        if (motionFreeze != null) {
            Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
            previewFlow.setParameter(CaptureMetadataKeys.motionFreezeParam, motionFreeze);
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            captureFlow.setParameter(CaptureMetadataKeys.motionFreezeParam, motionFreeze);
            mode.getPreviewFlow().capture(null);
        }
    }

    /**
     * Holds the scene mode last pushed to the capture flow; the preview callback compares against
     * it so unchanged values are not re-sent.
     */
    private int lastSceneMode = 0;
    /**
     * Loaded per camera id in active; it gates whether the smart suggestion can override the scene
     * mode reported by the camera.
     */
    private boolean isAiOpen = false;

    private final HwCaptureCallback serviceHostCallback = new HwCaptureCallback(1) {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Runs outside the try block; it catches its own key lookup failure.
            setMotionFreezeParam(result);
            try {
                // The camera-reported scene mode is applied first, and getSceneMode then runs on
                // that value, so the AI suggestion takes precedence when isAiOpen is true.
                Integer tempSceneMode = result.get(CaptureResultKeys.sceneModeKey);
                if ((tempSceneMode != null) && (sceneMode != tempSceneMode)) {
                    sceneMode = tempSceneMode;
                }

                if (isAiOpen) {
                    getSceneMode(result);
                }

                // Pushes only on change: for example, after 0 a value of 16 is sent and
                // lastSceneMode becomes 16, and later frames still at 16 send nothing.
                if (lastSceneMode != sceneMode) {
                    mode.getCaptureFlow().setParameter(Key.SMART_SCENE_MODE, sceneMode);

                    // On Arch1 devices with ZSL support, zero shutter lag is turned off in the
                    // capture request while the scene mode is 1 and turned back on for any other
                    // value.
                    if (Util.isAlgoArch1() && Util.isSupportZsl(cameraCharacteristics)) {
                        if (sceneMode == 1) {
                            mode.getCaptureFlow().getRequestBuilder().
                                    set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
                        } else {
                            mode.getCaptureFlow().getRequestBuilder().
                                    set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
                        }
                    }
                    lastSceneMode = sceneMode;
                    Log.info(TAG, "onCaptureCompleted CaptureResult.HUAWEI_HINT_USER_VALUE : " + sceneMode);
                }
                // Delay time and raw capture info are refreshed from every preview result, whether
                // or not the scene mode changed.
                setCaptureDelayTime(result);

                setRawCaptureInfo(result);
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from any step in the try block ends the processing
                // of this frame and skips the remaining steps.
                Log.error(TAG, "Exception ex:CaptureResultEx.HUAWEI_SMART_CAPTURE_NUMBERS_QCOM:is not exist");
            }
        }
    };

    @Override
    protected CameraCaptureSession.CaptureCallback getCaptureCallback() {
        // The framework gets the counting callback below for still captures, not the preview scene
        // callback.
        return captureCallback;
    }

    /**
     * Shares captureCount and captureNum across its three methods; these are only reset here,
     * never in capture().
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                long timestamp, long frameNumber) {
            // At the start of a shot, captureNumber is frozen into captureNum, so a change during
            // the shot does not shift its end.
            if (captureCount == 0) {
                captureNum = captureNumber;
            }
            // Resets a count left at the end of a finished shot. For example, with captureNum 3
            // the starts give counts 1, 2 and 3; if no completion arrives, the next start resets
            // the count to 0 and increments it to 1.
            if (captureCount == captureNum) {
                captureCount = 0;
            }
            captureCount++;
            // Only the first frame of each shot plays the sound and animation.
            if (captureCount == 1) {
                playCaptureSoundAndAnimation();
            }
        }

        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            Log.debug(TAG, "onCaptureProcessCompleted ...");
            // The count is only reset once every expected frame has started; completions that
            // arrive earlier leave it as is.
            if (captureCount == captureNum) {
                captureCount = 0;
            }
        }

        @Override
        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            // A failed frame resets the count only under the same condition as a completion, so a
            // failure in the middle of a shot does not restart the count.
            if (captureCount == captureNum) {
                captureCount = 0;
            }
        }
    };

    @Override
    public Configuration getConfiguration() {
        // Adds this mode's attributes to the configuration built by the superclass.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }
}
