/*
 * Defines a single-capture HDR photo mode that takes multi-frame shots. isAvailable decides
 * availability and, as a side effect, sets the expected frame count per shot. The capture callback
 * uses that count to play the shutter sound and animation once per burst. active builds the
 * introduce view, then the tip configuration that depends on it, and registers the callback with
 * the capture flow. getConfiguration reports the attributes filled in init together with that tip,
 * and capture can refuse a shot on lite builds.
 */
package com.huawei.camera2.mode.hdr;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * HDR Mode.
 *
 */
public class HDRMode extends AbstractPhotoMode {
    /**
     * Built once in active and used by initTipConfiguration, so it must exist before the tip
     * configuration is created.
     */
    private View mIntroduceView;
    /**
     * Counts frames started in the current burst; it runs from 1 up to mCaptureNum and is reset to
     * 0 once it reaches that number.
     */
    private int mCaptureCount = 0;
    /**
     * Expected frames per shot; it stays 1 until isAvailable reads the characteristic, then
     * becomes that value plus 4.
     */
    private int mCaptureNum = 1;
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                long timestamp, long frameNumber) {
            Log.d("HDRMode", "onCaptureStarted mCaptureCount : " + mCaptureCount + ", mCaptureNum : " + mCaptureNum);
            // A count equal to mCaptureNum means the previous burst is finished, so a new burst
            // starts here. With mCaptureNum 7 (characteristic 3), starts one to seven give counts
            // 1 to 7, with sound only on the first; the eighth start resets the count and plays
            // again. With the default of 1, every start plays.
            if (mCaptureCount == mCaptureNum) {
                mCaptureCount = 0;
            }
            mCaptureCount++;
            if (mCaptureCount == 1) {
                playCaptureSoundAndAnimation();
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                CaptureFailure failure) {
            Log.d("HDRMode", "onCaptureFailed mCaptureCount : " + mCaptureCount + ", mCaptureNum : " + mCaptureNum);
            // The count is reset only when the burst is already full; a failure mid-burst leaves
            // the count alone, so the remaining starts continue the same burst.
            if (mCaptureCount == mCaptureNum) {
                mCaptureCount = 0;
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            Log.d("HDRMode", "onCaptureProcessCompleted mCaptureCount : " + mCaptureCount + ", mCaptureNum : " + mCaptureNum);
            // Same reset rule as on failure, so the counter is back at 0 once a frame completes
            // after the burst's last start.
            if (mCaptureCount == mCaptureNum) {
                mCaptureCount = 0;
            }
        }
    };

    /**
     * <Constructor>
     *
     * @param context BundleContext
     */
    public HDRMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManager) {
        super.init(environment, pluginManager);

        attributes.modeName = "com.huawei.camera2.mode.hdr.HdrMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeTitle = pluginContext.getString(R.string.hdrPluginTitle);
        attributes.modeDesc = pluginContext.getString(R.string.hdrPluginDesc);
        attributes.shutterButtonPreviewDescription =
                pluginContext.getString(R.string.contentDescriptionTakePhotoCameraIdle);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_camera_mode_hdr_normal_bg_selector);
        attributes.frontRank = AppUtil.getInteger(R.integer.camera2_modeManager_frontRank_hdrMode);
        attributes.backRank = AppUtil.getInteger(R.integer.camera2_modeManager_backRank_hdrMode);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.hdrPluginTitle;
        attributes.modeIconId = R.drawable.ic_camera_mode_hdr_normal_bg_selector;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
        return Arrays.asList(FeatureId.OIS, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY,
            FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR, FeatureId.ZOOM,
            FeatureId.FLASH, FeatureId.EXTERNAL_CONFLICT, FeatureId.COLOR_MODE,
            FeatureId.AUTO_WATERMARK, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.ASSISTANT_LINE,
            FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE,
            FeatureId.ABNORMAL_SDCARD, FeatureId.SMILE_CAPTURE, FeatureId.VOICE_CAPTURE_MODE,
            FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.PREFER_STORAGE, FeatureId.TARGET_TRACKING);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface functionEnvironment) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        // RAW is disabled with the JPEG save-format value, and flash is limited to off or torch in
        // every case.
        map.put(FeatureId.RAW, new ConflictParam().disable(R.string.pref_camera_saveformat_value_jpeg));
        map.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off", "torch"))));
        // Mirror is disabled only for non-front cameras; the front camera keeps its own mirror
        // setting.
        if (!functionEnvironment.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.pref_camera_mirror_value_on));
        }
        return map;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        // tipConfiguration is created in active, so this adds whatever value it holds at the time
        // of the call.
        configuration.add(tipConfiguration);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        Object capNums = null;
        // A null characteristics object or a missing key leaves mCaptureNum unchanged.
        if (characteristics != null) {
            capNums = characteristics.get(CameraCharacteristicsEx.HUAWEI_HDR_CAPTURE_NUMBERS);
        }

        if (capNums != null) {
            // The count is stored even when the method ends up returning false; a value of 3 gives
            // 7 expected frames.
            mCaptureNum = (int) capNums;
            mCaptureNum += 4;
        }

        // The mode is unavailable on small-memory or high-pixel configurations whatever the
        // camera; otherwise the base class decides.
        return !(Util.isSmallMemoryFeature() || CustomConfigurationUtil.isHighPixels())
                && super.isAvailable(characteristics);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Uses mIntroduceView as the hint, which is why active builds that view before calling
        // this.
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, true);
    }

    @Override
    protected boolean isSupportMultiFrames() {
        return true;
    }

    @Override
    protected CameraCaptureSession.CaptureCallback getCaptureCallback() {
        return mCaptureCallback;
    }

    @Override
    public void active() {
        super.active();
        // The view and tip configuration are built once and reused across later activations.
        if (mIntroduceView == null) {
            String desc = pluginContext.getString(R.string.doubleIntroduceHDRDesc);
            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext,
                    new int[] { R.drawable.introduce_hdr_img_original, R.drawable.introduce_hdr_img_processed }, new String[] { desc },
                    UIUtil.ModeIntroduceType.DOUBLE, bus);
        }
        if (tipConfiguration == null) {
            tipConfiguration = initTipConfiguration();
        }
        // The callback is added to the capture flow on every activation; it drives the per-burst
        // counter above.
        mode.getCaptureFlow().addCaptureCallback(getCaptureCallback());
    }

    @Override
    public boolean capture(CaptureParameter captureParameter) {
        // On lite builds, unless disaleLiteCameraFeature returns true, the shot proceeds only when
        // isNeedSkipCapture returns true; otherwise this returns false without capturing.
        if (CustomConfigurationUtil.isEmuiLite() && !CustomConfigurationUtil.disaleLiteCameraFeature()) {
            if (!isNeedSkipCapture()) {
                return false;
            }
        }
        return super.capture(captureParameter);
    }
}
