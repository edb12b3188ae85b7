/*
 * Runs a slow-shutter style capture mode that follows a scene value reported in preview results
 * and tags requests with a mode name chosen for that scene. active() registers a preview callback,
 * a capture callback and an event-bus subscriber, and deactive() removes them again. The preview
 * callback stores a new vendor scene and calls setSceneMode only while the mode is active and no
 * shot is exposing. isExposuring is raised in capture() and lowered when the capture flow
 * completes or fails. When manual AE is enabled, the shutter and ISO values chosen in the UI are
 * turned into bytes and written to the preview flow by the try-AE hook and to the final capture in
 * onExposureEnd. A NightCountDownTimer is created for each exposure and cancelled when the shot is
 * stopped, on shutter events with state 0, and on deactive.
 */
package com.huawei.camera2.mode.supercamera;

import com.huawei.camera.R;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.NightCountDownTimer;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Extends SlowShutterMode; exposureTime, isOnCapture, isDeactived, the shutter views and the flows
 * used below are inherited, and the overridden hooks are called from the base mode.
 */
public class SuperCameraMode extends SlowShutterMode {

    private static final String TAG = "SuperCameraMode";

    /**
     * Multiplies exposureTime to get the timer's total in onTimerStart; an exposureTime of 4 gives
     * 4000.
     */
    private static final long DURATION_SECOND = 1000;
    /**
     * Interval passed to NightCountDownTimer along with the total.
     */
    private static final long SHOW_TIMER_DURATION_SECOND = 100;

    /**
     * Mode names handed to setModeNameFlag; getModeNameByScene picks one of the four scene names,
     * and this one is also the static group name.
     */
    private static final String NAME_MODE_SUPERCAMERA = "com.huawei.camera2.mode.supercamera.SuperCameraMode";
    private static final String NAME_MODE_OTHER = "com.huawei.camera2.mode.supercamera.SuperCameraOtherMode";
    private static final String NAME_MODE_NIGHT = "com.huawei.camera2.mode.supercamera.SuperCameraNightMode";
    private static final String NAME_MODE_BACKLIGHT = "com.huawei.camera2.mode.supercamera.SuperCameraBacklightMode";
    private static final String NAME_MODE_WATER = "com.huawei.camera2.mode.supercamera.SuperCameraWaterMode";
    private static final String NAME_AUTO = "AUTO";

    /**
     * Set at the end of active(); until then updateUiIfNeed rejects every vendor scene.
     */
    private boolean isActive = false;
    /**
     * True from capture() until the capture flow reports completion or failure, a rejected
     * capture, or deactive; while true, preview results cannot change the scene.
     */
    private boolean isExposuring;

    /**
     * Starting scene; getModeNameByScene maps it through the default branch to NAME_MODE_OTHER,
     * and addReporterParameter reports it as is.
     */
    private int currentScene = 8192;
    /**
     * Refreshed in getSupportedFeatures; decides whether UI shutter and ISO values are read and
     * written, and whether isIsoBothAuto can return false.
     */
    private boolean isManualAeEnable = true;

    /**
     * Null until the first exposure starts, so every cancel checks for null first.
     */
    private NightCountDownTimer countDownTimer;

    public SuperCameraMode(Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController modeController) {
        super.init(cameraEnvironment, modeController);

        attributes.setModeName(NAME_MODE_SUPERCAMERA);
        attributes.setModeType(ModeType.SINGLE_CAPTURE);

        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);

        attributes.setModeTitle(pluginContext.getString(UiUtil.getZalnoRiaModeTitleId()));
        attributes.setModeTitleId(R.string.app_mode_super_camera_night);
        // The description depends on whether manual AE is disabled for the back camera, which
        // matches the ISO and shutter controls offered in getSupportedFeatures.
        attributes.setModeDesc(pluginContext.getString(CameraMtkUtil.isZalnoRiaManualAeDisable(
                CameraUtil.getBackCameraCharacteristics()) ? R.string.super_night_desc_dis_manual_ae
                : R.string.super_night_desc));
        attributes.setShutterButtonPreviewDescription(pluginContext
                .getString(R.string.accessibility_super_night_mode));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.camera_mode_selector_super_night));
        attributes.setModeIconId(R.drawable.camera_mode_selector_super_night);
        attributes.setOppositeCameraMode("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode");

        attributes.setStaticModeGroupName(NAME_MODE_SUPERCAMERA);
        // Spoken description for the shutter while capturing, looked up by resource name.
        attributes.setShutterButtonCapturingDescription(
                pluginContext.getString(
                        ResourceUtil.getStringId(context, "accessibility_stop_recording_video")));
        attributes.setShutterButtonCapturingImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Same drawable type that initShutter sets again and caches when the mode is activated.
        attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(
          context, DrawableModeType.MODE_SUPERCAMERA_CAPTURE));
    }

    /**
     * check if can support super camera
     *
     * @param cameraCharacteristics currentCameraCharacteristics
     * @return true supported super camera
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Availability is decided only by CameraUtil for the given characteristics; this method
        // adds just a log line.
        boolean available = CameraUtil.isSupportedSuperCamera(cameraCharacteristics);
        if (available) {
            Log.debug(TAG, "Super camera supported.");
        }
        return available;
    }

    @Override
    public void active() {
        super.active();
        // Builds the shutter layout on the first activation only.
        initViews();
        // Image post-processing and flash are turned off on each activation; the two callbacks
        // added here are removed in deactive().
        PostProcessUtil.closeImagePostProcess(mode);
        mode.getPreviewFlow().addCaptureCallback(previewFlowCallback);
        mode.getCaptureFlow().addCaptureCallback(captureFlowCallback);
        FlashUtil.closeFlash(mode);
        // Both subscribers are sticky, so the latest navigation-bar and shutter events already
        // posted are delivered on registration.
        bus.register(this);
        // Raised last, so scene results are ignored until the callbacks and views are in place.
        isActive = true;
    }

    private void initViews() {
        // The layout is built once per instance and reused on later activations.
        if (shuttingViewLayout != null) {
            return;
        }
        initShutter();
    }

    /**
     * Creates the capture drawable and the long-exposure shutter views; a click on the circle
     * stops the capture under way.
     */
    private void initShutter() {
        attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(
              context, DrawableModeType.MODE_SUPERCAMERA_CAPTURE));
        // Cached drawable; deactive and onExposureBegin cast it to SlowShutterModeDrawable.
        slowShutterCaptureDrawableElement = attributes.getShutterButtonDrawable();

        Object inflateViewObject = pluginContext.inflateLayout(R.layout.slow_shutter_modebase, null);
        if (inflateViewObject instanceof RelativeLayout) {
            shuttingViewLayout = (RelativeLayout) pluginContext.inflateLayout(R.layout.slow_shutter_modebase, null);
        }

        // Both views come from the slow_shutter_modebase layout; frameLayoutShutter is later
        // aligned to the shutter button.
        longExposureShutter = shuttingViewLayout.findViewById(R.id.slow_shutter_circle_scope);
        frameLayoutShutter = shuttingViewLayout.findViewById(R.id.frameLayoutShutter);
        longExposureShutter.setOnClickListener(view -> stopCapture());
    }

    @Override
    public boolean capture(@NonNull CaptureParameter captureParameter) {
        // Raised before the base capture so preview results arriving during the call cannot switch
        // the scene.
        isExposuring = true;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("capture. isExposuring: "), isExposuring, TAG);
        // When the base refuses to capture, the flag is lowered again; in screen-read mode
        // stopCapture also resets the drawable and cancels any timer.
        if (!super.capture(captureParameter)) {
            if (AppUtil.isInScreenReadMode()) {
                stopCapture();
            }
            isExposuring = false;
            return false;
        }
        return true;
    }

    @Override
    public void deactive() {
        // Reverses active(): bus, timer, exposing flag, drawable end callback, both flow
        // callbacks, then the base teardown.
        bus.unregister(this);
        if (countDownTimer != null) {
            countDownTimer.onCancel();
        }
        this.isExposuring = false;
        ((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).removeEndCallback();
        mode.getPreviewFlow().removeCaptureCallback(previewFlowCallback);
        mode.getCaptureFlow().removeCaptureCallback(captureFlowCallback);
        super.deactive();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration modeConfiguration = super.getConfiguration();
        // Adds this mode's attributes to the configuration built by the base class.
        modeConfiguration.add(attributes);
        return modeConfiguration;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // onTryAeOn, onExposureEnd and isIsoBothAuto read the value left by the latest call here.
        isManualAeEnable = !CameraMtkUtil.isZalnoRiaManualAeDisable(functionEnvironmentInterface
                .getCharacteristics());
        // The list always has 32 slots: the ISO and shutter slots hold null when manual AE is off,
        // and the two box entries hold null unless LandscapeUtil.isMainViewRotate90Acw() is true.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.FILTER_EFFECT_TOGGLE,
                FeatureId.FILTER_EFFECT_BOX,
                FeatureId.FILTER_EFFECT_XMAGE_BOX,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MIRROR,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.ZOOM,
                FeatureId.RAPID_CAPTURE,
                isManualAeEnable ? FeatureId.SUPER_NIGHT_ISO : null,
                isManualAeEnable ? FeatureId.SUPER_NIGHT_SHUTTER : null,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.ACCESSIBILITY_HANDOFF,
                FeatureId.PHOTO_RESOLUTION_BOX,
                FeatureId.ASSISTANT_LINE_BOX,
                FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                FeatureId.BUTTON_BACK_SELFIE_ENTRY,
                LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX : null,
                LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX : null
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(
            @NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Starts empty; at most the mirror and watermark entries are added below.
        Map<FeatureId, ConflictParamInterface> conflictFeatures = new HashMap<>(30);
        boolean isDisableFrontMirror = CustomConfigurationUtil
                .isNeedDisableMirrorFunction(functionEnvironmentInterface.isFrontCamera());
        // Mirror is disabled with a message string when the custom configuration asks for it for
        // the current camera facing.
        if (isDisableFrontMirror) {
            conflictFeatures.put(FeatureId.MIRROR,
                    new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        // Only out-fold products get the watermark conflict entry.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK,
                    conflictFeatures, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return conflictFeatures;
    }

    @Override
    protected void onTryAeOn() {
        // Reapplies the post-process close and the scene name before the manual values and the
        // try-AE flag go into the preview flow.
        PostProcessUtil.closeImagePostProcess(mode);
        setSceneMode();

        if (isManualAeEnable) {
            String shutterValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
            String isoValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_ISO, null);
            Log.debug(TAG, "onTryAeOn shutterValue=" + shutterValue + ", isoValue=" + isoValue);
            // "auto" gives 0; any other value is looked up in the shutter map, and a value missing
            // from it gives null, so the preview key is left unchanged.
            Byte shutterValueByte = "auto".equals(shutterValue) ? (byte) 0 : FeatureValue.getShutterValueMap().get(shutterValue);
            if (shutterValueByte != null) {
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.manualExposureValue, shutterValueByte);
            }
            // Same mapping for ISO, using the ISO map.
            Byte isoValueByte = "auto".equals(isoValue) ? (byte) 0
                    : FeatureValue.getIsoValueMap().get(isoValue);
            if (isoValueByte != null) {
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.manualIsoValue, isoValueByte);
            }
        } else {
            Log.debug(TAG, "onTryAeOn isManualAeEnable=false");
        }
        Log.info(TAG, "onTryAeOn,set tryAE on in preview request");
        // The flag is sent with one preview capture; isSettingTryAe stays true until
        // onTryAeEffected lowers it.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraTryAe, (byte) 1);
        mode.getPreviewFlow().capture(null);
        isSettingTryAe = true;
    }

    @Override
    protected void resetParams() {
        // Turns the black screen back on when that service is present.
        if (blackScreenService != null) {
            blackScreenService.enableBlackScreen();
        }
        // Lifts the block that onExposureEnd placed on the preview repeating request.
        mode.getPreviewFlow().blockSetRepeatingRequest(false);
        // Clears the try-AE flag and the relayout flag on both flows, undoing onTryAeOn and
        // onTryAeEffected.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraTryAe, (byte) 0);

        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraRelayoutMode, (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.superCameraRelayoutMode, (byte) 0);

        // The sequence id of this clearing request is kept in the inherited tyeAeOffSequenceId
        // field.
        tyeAeOffSequenceId = mode.getPreviewFlow().capture(null);
    }

    @Override
    protected void onTryAeEffected() {
        Log.info(TAG, "onTryAeEffected,set relayout mode in preview request and capture request");

        // Relayout is switched on for both flows together; resetParams switches both back to 0.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraRelayoutMode, (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.superCameraRelayoutMode, (byte) 1);

        // JPEG rotation from the current orientation and camera characteristics is sent in the
        // preview request as hwRotationValue.
        int jpegRotation = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwRotationValue, jpegRotation);
        Log.debug(TAG, "huawei rotation jpegOrientation=" + jpegRotation);

        // One preview capture delivers these keys, after which the try-AE setting phase is marked
        // finished.
        mode.getPreviewFlow().capture(null);
        isSettingTryAe = false;
    }

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(@NonNull GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        String status = "onNavigationBarVisibilityChanged: " + event.getVisibility()
                + "statusChanged:" + event.isStatusChanged();
        Log.debug(TAG, status);
        if (event.isStatusChanged()) {
            DevkitUiUtil.alignBottomToShutterButton(frameLayoutShutter, true);
        }
    }

    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent shutterEvent) {
        // Voice triggers are ignored, so only other shutter sources can stop a shot here.
        if ("voiceRecognition".equals(shutterEvent.getTrigger())
                || "voiceLevel".equals(shutterEvent.getTrigger())) {
            return;
        }
        // State 0 stops the drawable and cancels the timer, but only when the drawable is a
        // SlowShutterModeDrawable.
        if (shutterEvent.getState() == 0) {
            if (slowShutterCaptureDrawableElement instanceof SlowShutterModeDrawable) {
                ((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).updateStopStatus(true);
                slowShutterCaptureDrawableElement.stop();
                if (countDownTimer != null) {
                    countDownTimer.onCancel();
                }
            }
        }
    }

    @Override
    protected void setCaptureStoppable() {
        // Once the base marks the capture as stoppable, the countdown is cancelled.
        super.setCaptureStoppable();
        if (countDownTimer != null) {
            countDownTimer.onCancel();
        }
    }

    @Override
    protected void onTimerStart() {
        // A new timer is built for each exposure; an exposureTime of 6 gives a total of 6000 and
        // an interval of 100.
        countDownTimer = new NightCountDownTimer(context, exposureTime * DURATION_SECOND, SHOW_TIMER_DURATION_SECOND);
        countDownTimer.start();
    }

    @Override
    protected void resetExposureModeValue() {
        Log.info(TAG, "resetExposureModeValue");
    }

    @Override
    protected Integer getExposureTime(@NonNull TotalCaptureResult totalCaptureResult) {
        return totalCaptureResult.get(CaptureResultKeys.exposureTime);
    }

    @Override
    protected void onExposureBegin() {
        // The timer is cancelled only when manual AE is on and the shutter value is not "AUTO";
        // with manual AE off the condition is always false and the timer keeps running.
        super.onExposureBegin();
        String shutterValue =
                uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
        ValueUtil.debugLog("onTryAeOn shutterValue=",shutterValue,TAG);
        // Releases the bottom alignment set by the navigation-bar handler while the exposure runs.
        DevkitUiUtil.alignBottomToShutterButton(frameLayoutShutter, false);
        if (!(isManualAeEnable ? NAME_AUTO.equals(shutterValue) : true) && countDownTimer != null) {
            countDownTimer.onCancel();
        }
        ((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).setCurrentExposureTime(this.exposureTime);
    }

    @Override
    protected void onExposureEnd(boolean isAborted) {
        // When the mode is deactivated or no capture is under way, only the full-screen view is
        // hidden and no final shot is taken.
        if (isDeactived || !isOnCapture) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onExposureEnd isDeactived=").append(isDeactived)
                    .append(", isOnCapture="), isOnCapture, TAG);
            uiController.hideFullScreenView();
            return;
        }
        // Same shutter and ISO mapping as onTryAeOn, applied to the capture flow for the final
        // shot.
        if (isManualAeEnable) {
            String shutterValue =
                    uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
            String isoValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_ISO, null);
            Log.debug(TAG, "onExposureEnd shutterValue=" + shutterValue + ", isoValue=" + isoValue);
            Byte shutterValueByte = "auto".equals(shutterValue) ? (byte) 0 :
                    FeatureValue.getShutterValueMap().get(shutterValue);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.manualExposureValue, shutterValueByte);
            Byte isoValueByte = "auto".equals(isoValue) ? (byte) 0
                    : FeatureValue.getIsoValueMap().get(isoValue);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.manualIsoValue, isoValueByte);
        } else {
            Log.debug(TAG, "onExposureEnd isManualAeEnable=false");
        }
        // Order matters: scene name, then the preview flow is blocked from re-arming its repeating
        // request, the current repeat is stopped, and only then is the single capture issued;
        // resetParams lifts the block.
        setSceneMode();
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        cameraService.stopRepeating();
        mode.getCaptureFlow().doCapture();
        // The loading animation must start on the UI thread and is skipped when uiController is
        // null.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    slowShutterCaptureDrawableElement.startLoading();
                }
            }
        });

        // Inherited flag marking that the saving page is to be shown.
        isShowSavingPage = true;
    }

    @Override
    protected String getTopCapturingTipText() {
        return pluginContext.getString(R.string.app_mode_super_camera_night_capturing_tip);
    }

    @Override
    protected void playCaptureSoundAndAnimation() {
        super.playCaptureSoundAndAnimation();
    }

    /**
     * True when manual AE is off, or when both values equal "AUTO"; a null or any other value
     * gives false, so a shutter of "AUTO" with a null ISO forces the night scene.
     */
    private boolean isIsoBothAuto(){
        if (!isManualAeEnable) {
            return true;
        }
        String shutterValue =
                uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
        String isoValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_ISO, null);
        if(NAME_AUTO.equals(shutterValue) && NAME_AUTO.equals(isoValue)){
            return true;
        }
        return false;
    }

    /**
     * The long exposure shutter's click: stops the capture under way.
     *
     * @param mode the mode
     * @param view the clicked shutter
     */
    public static void handleShutterClick(SuperCameraMode mode, View view) {
        // Same effect as the click listener set on the long-exposure circle in initShutter.
        mode.stopCapture();
    }

    /**
     * Marks the drawable as stopped and stops it, then cancels the timer; before any exposure the
     * timer is null and left alone.
     */
    protected void stopCapture() {
        if (slowShutterCaptureDrawableElement instanceof SlowShutterModeDrawable) {
            ((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).updateStopStatus(true);
            slowShutterCaptureDrawableElement.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.onCancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Stops the shutter drawable when it exists before the base handles the back key.
        if (slowShutterCaptureDrawableElement != null) {
            ((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).updateStopStatus(true);
            slowShutterCaptureDrawableElement.stop();
        }
        return super.onBackPressed();
    }

    @Override
    protected void addReporterParameter(CaptureParameter captureParameter) {
        // A null parameter is ignored entirely, and the base reporter is not called.
        if (captureParameter == null) {
            return;
        }
        super.addReporterParameter(captureParameter);
        // Scene and exposure time are reported as strings; before any vendor scene arrives the
        // scene is "8192".
        captureParameter.addParameter("scene", String.valueOf(SuperCameraMode.this.currentScene));
        captureParameter.addParameter("exposureTime", String.valueOf(super.exposureTime));
    }

    @Override
    protected void onCaptureCompletedOrFailed() {
        Log.debug(TAG, "handleCaptureCompletedOrFailed");
        super.onCaptureCompletedOrFailed();
    }

    /**
     * Capture-flow callback: re-applies the scene name when a capture starts and lowers
     * isExposuring on completion or failure so scene updates resume.
     */
    private HwCaptureCallback captureFlowCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);

            setSceneMode();
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            SuperCameraMode.this.isExposuring = false;
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                    @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            SuperCameraMode.this.isExposuring = false;
        }
    };

    /**
     * For example, with both values "AUTO" and currentScene 8704 the backlight name is set, while
     * a non-"AUTO" shutter gives 8448 and the night name.
     */
    protected void setSceneMode() {
        // manual shutter or ISO always uses the night scene
        int scene = isIsoBothAuto() ? currentScene : 8448;
        setModeNameFlag(mode, getModeNameByScene(scene));
    }

    /**
     * The parameter, not the field, is switched on; any value without a case, including the
     * starting 8192, gives NAME_MODE_OTHER.
     */
    private String getModeNameByScene(int currentScene) {
        switch (currentScene) {
            case 8960:
                return NAME_MODE_WATER;
            case 8704:
                return NAME_MODE_BACKLIGHT;
            case 8448:
                return NAME_MODE_NIGHT;
            default:
                return NAME_MODE_OTHER;
        }
    }

    /**
     * Only decides and logs; the caller stores the scene and applies it. True needs an active
     * mode, a different scene and no exposure under way.
     */
    private boolean updateUiIfNeed(int suggestScene) {
        if (isActive && (suggestScene != currentScene) && !isExposuring) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("suggest scene: ").append(suggestScene)
                    .append("current scene:").append(currentScene).append("isExposuring"), isExposuring, TAG);
            return true;
        }
        return false;
    }

    /**
     * Reads the vendor scene from each completed preview result; a result without it changes
     * nothing.
     */
    private HwCaptureCallback previewFlowCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            Integer sceneFromVendor = result.get(CaptureResultKeys.superCameraScene);
            if (sceneFromVendor == null) {
                return;
            }
            if (updateUiIfNeed(sceneFromVendor)) {
                // The field is stored before setSceneMode because setSceneMode reads currentScene.
                ReporterWrap.reportSuperCameraScene(sceneFromVendor);
                currentScene = sceneFromVendor;
                setSceneMode();
            }
        }
    };
}
