/*
 * A beauty photo mode. Its title, icon, description and introductory tip depend on whether the
 * back camera supports portrait mode, which is checked once in init. The feature list varies with
 * the active camera and the camera characteristics. On the lite build, with that feature not
 * disabled, capture is throttled: after a capture process completes, a new capture is refused for
 * a short window, and the timestamp comes from a callback registered in active. SelroNiaHelper
 * supplies the capture callback and multi-frame support when it reports support, plays the capture
 * sound through this mode, and is cleaned up in deactive.
 */
package com.huawei.camera2.mode.beauty;

import com.huawei.camera.R;
import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;
import android.view.View;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class BeautyMode extends AbstractPhotoMode {

    /**
     * Built lazily on the first activation when portrait is supported, kept across activations,
     * and used as the tip hint view.
     */
    protected View mIntroduceView;

    /**
     * Subclassed so the helper plays this mode's capture sound and animation.
     */
    private SelroNiaHelper selroNiaHelper = new SelroNiaHelper() {
        @Override
        public void doPlaySound() {
            BeautyMode.this.playCaptureSoundAndAnimation();
        }
    };

    /**
     * Defaults to the back camera; active refreshes it only on the lite path, and only the capture
     * throttle reads it.
     */
    private String mCameraID = ConstantValue.CAMERA_BACK_NAME;
    /**
     * Zero means no wait is pending. It is set when a capture process completes and cleared on
     * failure, on activation and once the wait has elapsed.
     */
    private long mCaptureProcessCompletedTime = 0;
    private boolean mIsPortraitModeSupported = false;

    /**
     * Create a new instance of mode.
     * <br>
     * <b>Note: Keep all work heavy in the {@code init()} method </b>
     *
     * @param bundleContext the bundle context
     */
    public BeautyMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManager) {
        super.init(cameraEnvironment, pluginManager);
        attributes.modeName = BeautyMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;

        // Uses the back camera's characteristics even when the front camera is active.
        mIsPortraitModeSupported = CameraUtil.isCameraPortraitModeSupported(CameraUtil.getBackCameraCharacteristics());
        if (mIsPortraitModeSupported) {
            attributes.modeTitle = pluginContext.getString(R.string.camera_mode_tele_beauty);
            attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_focus);
        } else {
            attributes.modeTitle = pluginContext.getString(R.string.camera_mode_single_beauty);
            attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_beauty);
        }
        if (mIsPortraitModeSupported) {
            if (CustomConfigurationUtil.isDMSupported()) {
                attributes.modeDesc = pluginContext.getString(R.string.photo_mode_beauty_tips_longfocus);
            } else {
                attributes.modeDesc = pluginContext.getString(R.string.photo_mode_beauty_tips);
            }
        } else {
            attributes.modeDesc = pluginContext.getString(R.string.mode_beauty_desc);
        }
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.tb_shutter_btn_announcement);
        attributes.frontRank = AppUtil.getInteger(R.integer.mode_beauty_front_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.mode_beauty_back_rank);
        // The title and icon ids are fixed to the beauty resources, even though the portrait
        // branch above may have changed modeTitle and modeIcon.
        attributes.modeTitleId = R.string.camera_mode_beauty;
        attributes.modeIconId = R.drawable.ic_beauty;
        attributes.showModeIndicator = true;
        attributes.showInModeMenu = true;
        attributes.modeGroupName = BeautyMode.class.getName();
        attributes.backToModeName = null;
        selroNiaHelper.init(cameraService);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Entries become null rather than being left out when a condition fails, so the returned
        // list can contain nulls. APERTURE_LEVEL tests the back camera, while COLOR_MODE tests the
        // current environment's camera.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                environment.isFrontCamera() ? FeatureId.SMART_CAPTURE_ENTRY : null,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.HIGH_QUALITY_MODE_CAPTURE,
                environment.isFrontCamera() ? FeatureId.SENSOR_HDR : null,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.VOICE_CAPTURE_MODE,
                CameraUtil.isCameraPortraitApertureLevelSupported(CameraUtil.getBackCameraCharacteristics()) ? FeatureId.APERTURE_LEVEL : null,
                !CameraUtil.isCameraPortraitModeSupported(environment.getCharacteristics()) ? FeatureId.COLOR_MODE : null,
                FeatureId.BACK_SKIN_SMOOTH,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.BEAUTY_PORTRAIT,
                FeatureId.FAIR_LIGHT_LIGHTSPOT,
                FeatureId.ISO,
                FeatureId.WHITE_BALANCE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.PORTRAIT_MODE,
                FeatureId.PORTRAIT_MOVIE_ENTRY
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // Customize feature conflict
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(R.string.disabled_by_current_mode));
        // Mirror is disabled only on the back camera; on the front camera no mirror conflict is
        // added.
        if (!environment.isFrontCamera()) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.disabled_by_back_camera));
        }
        return conflicts;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        if (mIsPortraitModeSupported) {
            // tipConfiguration is created in active under the same portrait condition.
            configuration.add(tipConfiguration);
        }
        return configuration;
    }

    @Override
    public boolean capture(CaptureParameter parameter) {
        // EMUI Lite version special code
        if (CustomConfigurationUtil.isEmuiLite() && !CustomConfigurationUtil.disaleLiteCameraFeature()) {
            // Example: on the back camera, a process completes at 10000 ms. A capture at 10500 ms
            // is refused because 500 < 800, while one at 10900 ms resets the time to 0 and
            // proceeds. The front camera uses 300 ms, and a camera matching neither test gets no
            // wait.
            if (mCaptureProcessCompletedTime != 0) {
                long currentTime = SystemClock.elapsedRealtime();
                if ((HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(mCameraID) && currentTime - mCaptureProcessCompletedTime < 800)
                        || (ConstantValue.CAMERA_FRONT_NAME.equals(mCameraID) && currentTime - mCaptureProcessCompletedTime < 300)) {
                    Log.i("BeautyMode", "wait capture process completed..." + "mCameraID: " + mCameraID);
                    return false;
                } else {
                    mCaptureProcessCompletedTime = 0;
                    // This check runs only after a completed capture's wait has elapsed. While
                    // SelroNia is on, the capture is refused unless the inherited
                    // isNeedSkipCapture returns true.
                    if (selroNiaHelper.isOnSelroNia()) {
                        if (!isNeedSkipCapture()) {
                            return false;
                        }
                    }
                }
            }
        }

        return super.capture(parameter);
    }

    @Override
    public void active() {
        super.active();
        if (mIsPortraitModeSupported) {
            if (mIntroduceView == null) {
                String mContent = getContent();
                mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext,
                        new int[] {R.drawable.guide_element_gesture, R.drawable.guide_element_switch},
                        new String[] {mContent}, UIUtil.ModeIntroduceType.DOUBLE, bus);
            }

            if (tipConfiguration == null) {
                tipConfiguration = initTipConfiguration();
            }
        }

        // Reset on each activation, so a timestamp from an earlier session cannot block the first
        // capture.
        mCaptureProcessCompletedTime = 0;
        if (CustomConfigurationUtil.isEmuiLite() && !CustomConfigurationUtil.disaleLiteCameraFeature()) {
            // The callback is added on each activation of the lite path; it supplies the
            // timestamps the throttle in capture reads.
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
            if (context != null) {
                int mEntryType = ActivityUtil.getCameraEntryType(context);
                // Reads the persisted camera id for the current entry type, falling back to the
                // back camera.
                mCameraID = PreferencesUtil.readPersistCameraId(mEntryType, ConstantValue.CAMERA_BACK_NAME);
            }
        }

        // The helper is given the current mode on every activation.
        selroNiaHelper.setMode(mode);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Relies on mIntroduceView, which active builds just before creating the tip.
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, true);
    }

    private String getContent() {
        // Unlike init, this reads the characteristics of the camera currently open in the service.
        boolean mDMPRVSupported = CameraUtil.isCameraPortraitModeSupported(cameraService.getCameraCharacteristics());
        String mTipHint = context.getString(R.string.photo_mode_beauty_tips_format);
        boolean mOptcalZoomSupported = CameraUtil.isCameraPortraitApertureLevelSupported(cameraService.getCameraCharacteristics()) && CameraUtil.isCameraOpticalZoomSupported(cameraService.getCameraCharacteristics());
        float mStartUpOptcalZoom = 0.5f;
        float mFullScreenScale = 2.0f;
        // get the follow tip
        String mLongfocusTips = LocalizeUtil.getLocalizeString(pluginContext.getString(R.string.photo_mode_follow_tips), mStartUpOptcalZoom, (int) mFullScreenScale);
        String mContent;
        if (mDMPRVSupported) {
            mTipHint = String.format(mTipHint, pluginContext.getString(R.string.photo_mode_beauty_tips), mLongfocusTips);
            // A device for which isDMSupported returns true always gets the longfocus text.
            // Otherwise the combined hint is chosen only when portrait and optical zoom checks
            // both pass, and the plain beauty tips in all other cases.
            if (CustomConfigurationUtil.isDMSupported()) {
                mContent = pluginContext.getString(R.string.photo_mode_beauty_tips_longfocus);
            } else if (mOptcalZoomSupported) {
                mContent = mTipHint;
            } else {
                mContent = pluginContext.getString(R.string.photo_mode_beauty_tips);
            }
        } else {
            if (CustomConfigurationUtil.isDMSupported()) {
                mContent = pluginContext.getString(R.string.photo_mode_beauty_tips_longfocus);
            } else {
                mContent = pluginContext.getString(R.string.photo_mode_beauty_tips);
            }
        }
        return mContent;
    }

    // EMUI Lite version special code
    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            Log.d("BeautyMode", "onCaptureProcessCompleted ...");
            // Marks the start of the wait window that capture checks.
            mCaptureProcessCompletedTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            super.onCaptureProcessFailed(failure);
            // A failed process clears the mark, so the next capture is not throttled.
            mCaptureProcessCompletedTime = 0;
        }
    };

    // SelroNia Judge Method
    @Override
    protected CameraCaptureSession.CaptureCallback getCaptureCallback() {
        // The helper's callback replaces the inherited one only when the helper reports support.
        return selroNiaHelper.isSelroNiaSuppoted() ?
                selroNiaHelper.getCaptureCallback() : super.getCaptureCallback();
    }

    @Override
    protected boolean isSupportMultiFrames() {
        return selroNiaHelper.isSelroNiaSuppoted();
    }

    @Override
    public void deactive() {
        // The helper is cleaned up before the inherited deactivation runs.
        selroNiaHelper.doCleanUp();
        super.deactive();
    }
}
