/*
 * Keeps the portrait beauty levels (skin smoothing, skin color, face slimming, body slimming and
 * an on/off state) in a shared BeautyConfiguration and writes them into a Mode's capture and
 * preview flows as camera request keys. onCameraOpened must run first: it records the environment,
 * camera facing and mode type, fills the supported value arrays and loads the default level arrays
 * that readData, setCustomizedBeautyEffect and isPortraitBeautyEffectDefault index into.
 * setParameters then binds a Mode, applies each supported request in one blocked batch and
 * registers a pre-capture handler. onValueChanged handles one slider change at a time, reapplies
 * the matching request, updates back-camera video conflicts and writes the value to preferences,
 * with keys prefixed by video_ in video capture so photo and video levels are stored apart.
 */
package com.huawei.camera2.function.beauty;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VideoResolutionConflict;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;

/**
 * Applies the portrait beauty settings to the capture and preview requests
 * and keeps them in the preferences.
 */
public class BeautyPortraitOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {
    /**
     * Skin color level that getDefaultParamValues uses for beauty on when the camera reports no
     * off-state defaults.
     */
    public static final int SKIN_COLOR_DEFAULT_VALUE = 17;
    /**
     * Skin color uses -1 rather than 0 as its off value; updateBeautySettingMode and the skin
     * color request both treat -1 as off, so a skin color of 0 still counts as an active level.
     */
    public static final int DEFAULT_CLOSE_VALUE_SKIN_COLOR = -1;
    private static final String TAG = BeautyPortraitOperator.class.getSimpleName();
    /**
     * Preference key names; saveData and readData(String, String) add the video_ prefix to them in
     * video capture.
     */
    private static final String VALUE_BEAUTY_STATE = "beauty_state";
    private static final String VALUE_SKIN_QUL = "value_skinqul";
    private static final String VALUE_SKIN_COLOR = "value_skincolor";
    private static final String VALUE_THIN_FACE = "value_thinface";
    private static final String VALUE_THIN_BODY = "value_thinbody";
    /**
     * Eleven-step scale 0..10 used as the supported value list for back camera skin smoothing and
     * body slimming.
     */
    private static final int[] ARRAY = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private static final int DEFAULT_CLOSE_VALUE = 0;
    private static final int SKIN_QUL_DEFAULT_VALUE = 5;
    private static final int THIN_FACE_DEFAULT_VALUE = 3;
    private static final int THIN_BODY_DEFAULT_VALUE = 0;
    /** Beauty data parameters */
    private BeautyConfiguration beautyConfiguration;
    /** Current shooting mode */
    private Mode mode;
    /** Current Environment */
    private FunctionEnvironmentInterface envImpl;
    /** Current shooting mode type */
    private ModeType modeType;
    /** Current camera type: 1 front, 2 back */
    private int currentCameraType = 1;
    /** Whether skin smoothing is supported */
    private boolean isSupportedSkinQul;
    /** Whether thin face is supported */
    private boolean isSupportedThinFace;
    /** Whether skin color is supported */
    private boolean isSupportedSkinColor;
    /** UiService */
    private UiServiceInterface uiService;
    /**
     * Raw characteristic values read in onCameraOpened and possibly null. A value of 1 in
     * beautyOffStatusSupport switches the default lookups to the camera's own on/off arrays, and a
     * switch status of exactly 0 makes readData start with beauty off.
     */
    private Byte beautyOffStatusSupport;
    private Byte beautySettingSwitchStatus;
    /**
     * Four-slot default arrays indexed by the *_INDEX constants; onCameraOpened replaces either
     * one with constants when the characteristic yields fewer than four values.
     */
    private int[] defaultParamValues;
    private int[] defaultParamsForOffStatus;

    /**
     * Order inside the default arrays is smoothing, color, face, body; this differs from the type
     * codes of onValueChanged and isSupport, where 1 is face and 2 is skin color.
     */
    private static final int SKIN_QUL_INDEX = 0;
    private static final int SKIN_COLOR_INDEX = 1;
    private static final int THIN_FACE_INDEX = 2;
    private static final int THIN_BODY_INDEX = 3;
    /**
     * Registered by setParameters and removed in detach. When beauty is on it adds the current
     * smoothing, face and skin color levels to the capture parameters; in both cases it completes
     * the promise so the capture can go on.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            if (beautyConfiguration.getBeautyState() == 1) {
                parameter.addParameter("smooth",
                        String.valueOf(beautyConfiguration.getSkinQulValue()));
                // The face level is named aishaping when that shaping is supported, matching the
                // request key chosen in thinFaceChangedRequest.
                String namespace = isSupportAiShaping
                        ? "aishaping"
                        : "thinface";
                parameter.addParameter(namespace, String.valueOf(beautyConfiguration.getThinFaceValue()));
                parameter.addParameter("skincolor",
                        String.valueOf(beautyConfiguration.getSkinColorValue()));
            }
            promise.done();
        }

        @Override
        public int getRank() {
            return 116;
        }
    };
    /**
     * Set in updateBeautyConfiguration from the front camera characteristics; it selects both the
     * face request key and the capture parameter name.
     */
    private boolean isSupportAiShaping = false;
    private boolean isHighResSupported;
    /** The skin blur feature changes the request */
    private Mode.Request skinQulChangedRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull Mode mode) {
            int level = beautyConfiguration.getSkinQulValue();
            // Refreshes the video face beauty mode switch first, since that switch depends on all
            // three levels, not only smoothing.
            updateBeautySettingMode(level, beautyConfiguration.getThinFaceValue(),
                    beautyConfiguration.getSkinColorValue());
            // With type 4 supported and beauty off, 0 is sent while the stored level is left
            // untouched, so a later reapply with beauty on sends the stored level again.
            if (beautyConfiguration.isSupport(4)
                    && beautyConfiguration.getBeautyState() == 0) {
                level = 0;
            }
            // Back camera outside round photo mode takes the int face beauty level key; front
            // camera and round photo mode take the byte skin smooth key. Both flows get the same
            // value so preview and capture agree.
            if (currentCameraType == 2
                    && !"com.huawei.camera2.mode.round.RoundPhotoMode".equals(mode.getModeName())) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, level);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, level);
            } else {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, (byte) level);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, (byte) level);
            }
            // Triggers a preview capture with the new values; callers batching several requests
            // wrap them in blockSetRepeatingRequest(true/false) and capture once more at the end.
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "skinqul AppliedTo:" + level);
        }
    };
    /** Thin face characteristics of the request */
    private Mode.Request thinFaceChangedRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull Mode mode) {
            int level = beautyConfiguration.getThinFaceValue();
            updateBeautySettingMode(beautyConfiguration.getSkinQulValue(),
                    beautyConfiguration.getThinFaceValue(), beautyConfiguration.getSkinColorValue());
            // Sends 0 while beauty is off, the same override the smoothing request uses.
            if (beautyConfiguration.isSupport(4)
                    && beautyConfiguration.getBeautyState() == 0) {
                level = 0;
            }
            // The key depends on isSupportAiShaping, so updateBeautyConfiguration must have run
            // for the current camera before this request is applied.
            mode.getCaptureFlow().setParameter(isSupportAiShaping
                    ? CaptureRequestEx.HUAWEI_AISHAPING_LEVEL
                    : CaptureRequestEx.HUAWEI_BEAUTY_GETTING_FACE_SLENDER, (byte) level);
            mode.getPreviewFlow().setParameter(isSupportAiShaping
                    ? CaptureRequestEx.HUAWEI_AISHAPING_LEVEL
                    : CaptureRequestEx.HUAWEI_BEAUTY_GETTING_FACE_SLENDER, (byte) level);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "thinface AppliedTo:" + level);
        }
    };
    /** Thin Body characteristics of the request */
    private Mode.Request thinBodyChangedRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull Mode mode) {
            int level = beautyConfiguration.getThinBodyValue();
            // Body slimming has no beauty-state check. Level 0 clears the enable flag and any
            // other level sets it, and the level key is written in both cases; e.g. level 4 gives
            // enable 1 and level 4.
            if (level == 0) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_BODYSHAPING_ENABLE, (byte) 0);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_BODYSHAPING_ENABLE, (byte) 0);
            } else {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_BODYSHAPING_ENABLE, (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_BODYSHAPING_ENABLE, (byte) 1);
            }
            mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_BODYSHAPING_LEVEL, (byte) level);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_BODYSHAPING_LEVEL, (byte) level);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "thinbody AppliedTo:" + level);
        }
    };
    /** Skin color characteristics of the request */
    private Mode.Request skinColorChangedRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull Mode mode) {
            int level = beautyConfiguration.getSkinColorValue();
            updateBeautySettingMode(beautyConfiguration.getSkinQulValue(),
                    beautyConfiguration.getThinFaceValue(), beautyConfiguration.getSkinColorValue());
            if (beautyConfiguration.isSupport(4)
                    && beautyConfiguration.getBeautyState() == 0) {
                // While beauty is off the skin color key gets -1, the skin color off value, not 0.
                level = DEFAULT_CLOSE_VALUE_SKIN_COLOR;
            }
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_TONE, (byte) level);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_TONE, (byte) level);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "skincolor AppliedTo:" + level);
        }
    };
    /** Refreshes the preview when the operator is detached */
    private Mode.Request thinBodyDisableRequest = (Mode.Request) mode -> {
        if (mode != null) {
            mode.getPreviewFlow().capture(null);
        }
    };

    /**
     * @param beautyConfiguration the param
     */
    public BeautyPortraitOperator(BeautyConfiguration beautyConfiguration) {
        // The configuration is kept by reference; getParams hands the same object out.
        this.beautyConfiguration = beautyConfiguration;
    }

    /**
     * Builds the four default levels in *_INDEX order for beauty on or off. Video capture gets the
     * off constants whatever isSetOn is; otherwise, with off-state support reported as 1, the
     * camera's arrays are copied, and without it fixed constants are used, e.g. isSetOn true gives
     * {5, 17, 3, 0}. A new array is returned each time, so callers never write into the stored
     * defaults.
     */
    private int[] getDefaultParamValues(boolean isSetOn) {
        boolean isBeautyOffStatusSupport = beautyOffStatusSupport != null && beautyOffStatusSupport == 1;
        Log.debug(TAG, "Get default param values, isSetOpen: " + isSetOn
                + " isBeautyOffStatusSupport: " + isBeautyOffStatusSupport);
        if (modeType == ModeType.VIDEO_CAPTURE) {
            return new int[]{DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE_SKIN_COLOR,
                    DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE};
        }
        if (isBeautyOffStatusSupport) {
            return isSetOn ? new int[] {defaultParamValues[SKIN_QUL_INDEX], defaultParamValues[SKIN_COLOR_INDEX],
                    defaultParamValues[THIN_FACE_INDEX], defaultParamValues[THIN_BODY_INDEX]}
                    : new int[] {defaultParamsForOffStatus[SKIN_QUL_INDEX], defaultParamsForOffStatus[SKIN_COLOR_INDEX],
                            defaultParamsForOffStatus[THIN_FACE_INDEX], defaultParamsForOffStatus[THIN_BODY_INDEX]};
        }
        return isSetOn ? new int[]{SKIN_QUL_DEFAULT_VALUE, SKIN_COLOR_DEFAULT_VALUE,
                    THIN_FACE_DEFAULT_VALUE, THIN_BODY_DEFAULT_VALUE}
                : new int[] {DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE_SKIN_COLOR,
                DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE};
    }

    /**
     * Handles type 3. Only when updateThinBody reports a change are the request and conflict
     * update run between blocking and unblocking repeating requests, followed by one preview
     * capture; the value is saved and reported even when unchanged.
     */
    private void handleThinBody(int progress, int cameraId) {
        if (beautyConfiguration.updateThinBody(progress)) {
            mode.getPreviewFlow().blockSetRepeatingRequest(true);
            thinBodyChangedRequest.apply(mode);
            updateConflict(beautyConfiguration.getSkinQulValue(), beautyConfiguration.getThinBodyValue());
            mode.getPreviewFlow().blockSetRepeatingRequest(false);
            mode.getPreviewFlow().capture(null);
        }
        saveData(VALUE_THIN_BODY, beautyConfiguration.getThinBodyValue());
        ReporterWrap.atBeautyLevelChanged(mode.getModeName(), "thinbody",
                String.valueOf(beautyConfiguration.getThinBodyProgress()), cameraId);
    }

    /**
     * Parses the stored string as an int, passing defValue as the fallback for an unset key; the
     * video_ prefix rule matches saveData(String, int) so reads and writes use the same keys.
     */
    private int readData(String type, String defValue) {
        String prefix = modeType == ModeType.VIDEO_CAPTURE ? "video_" : "";
        int res = SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", prefix + type, 3, 55, defValue));
        Log.debug(TAG, "Read data. default: " + defValue + " real: " + res);
        return res;
    }

    /**
     * Writes all five values; used by restoreData and setCustomizedBeautyEffect when asked to
     * save.
     */
    private void saveData() {
        saveData(VALUE_BEAUTY_STATE, beautyConfiguration.getBeautyState());
        saveData(VALUE_SKIN_QUL, beautyConfiguration.getSkinQulValue());
        saveData(VALUE_THIN_FACE, beautyConfiguration.getThinFaceValue());
        saveData(VALUE_SKIN_COLOR, beautyConfiguration.getSkinColorValue());
        saveData(VALUE_THIN_BODY, beautyConfiguration.getThinBodyValue());
        beautyConfiguration.showLog();
    }

    /**
     * Rebuilds the supported value arrays after reset. Front camera or round photo mode reads
     * face, shaping and skin color ranges, and when AI shaping is supported its array is set
     * second and so replaces the face slimming one. Smoothing is read for every camera; the back
     * camera outside round photo mode may then replace it with the 0..10 scale and add body
     * slimming.
     */
    private void updateBeautyConfiguration(SilentCameraCharacteristics silentCameraCharacteristics, String modeName) {

        beautyConfiguration.reset();
        // currentCameraType must already be set, which onCameraOpened does before calling here.
        if (currentCameraType == 1 || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)) {
            // front camera
            boolean isSupportFront = PortraitHelper.isSupport(silentCameraCharacteristics,
                    CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FRONT_FACE_SLENDER);
            if (isSupportFront) {
                beautyConfiguration.setThinFaceArr(PortraitHelper.getValues(silentCameraCharacteristics,
                        CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FACE_SLENDER_VALUES), false);
            }
            isSupportAiShaping = PortraitHelper.isSupport(silentCameraCharacteristics,
                    CameraCharacteristicsEx.HUAWEI_AISHAPING_SUPPORT);
            if (isSupportAiShaping) {
                beautyConfiguration.setThinFaceArr(PortraitHelper.getValues(silentCameraCharacteristics,
                        CameraCharacteristicsEx.HUAWEI_AISHAPING_VALUES), true);
            }
            beautyConfiguration.setSkinColorArr(PortraitHelper.getValues(silentCameraCharacteristics,
                    CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FRONT_SKIN_TONE));
        }
            if (PortraitHelper.isSupport(silentCameraCharacteristics,
                    CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH)){
                beautyConfiguration.setSkinQulArr(PortraitHelper.getValues(silentCameraCharacteristics,
                    CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH_VALUES));
            }
            if (currentCameraType == 2) {
                // Round photo mode on the back camera stops here, so it keeps the smoothing range
                // from the characteristics and gets no body slimming range.
                if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)) {
                    return;
                }
                //Back
                if (PortraitHelper.isSupport(silentCameraCharacteristics,
                        modeType == ModeType.SINGLE_CAPTURE
                                ? CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED
                                : CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED)) {
                    // Photo capture checks the face beauty key and every other mode type checks
                    // the video key; in both cases a supported camera gets the 0..10 smoothing
                    // scale.
                    beautyConfiguration.setSkinQulArr(ARRAY);
                }
                if (PortraitHelper.isSupport(silentCameraCharacteristics,
                        CameraCharacteristicsEx.ANDROID_HW_BODYSHAPING_MODE_SUPPORTED)) {
                    beautyConfiguration.setThinBodyArr(ARRAY);
                }
            }
    }

    /**
     * Runs for the beauty state switch: reapplies smoothing, face and color in one blocked batch
     * so each request's off override takes effect together, then triggers a single preview
     * capture. Body slimming and conflicts are not refreshed here.
     */
    private void updateBeautyEffect() {
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        if (beautyConfiguration.isSupport(0)) {
            skinQulChangedRequest.apply(mode);
        }
        if (beautyConfiguration.isSupport(1)) {
            thinFaceChangedRequest.apply(mode);
        }
        if (beautyConfiguration.isSupport(2)) {
            skinColorChangedRequest.apply(mode);
        }
        mode.getPreviewFlow().blockSetRepeatingRequest(false);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * Acts only in video capture. Face beauty mode goes to 0 when every level is off, an
     * unsupported one counting as off, and isPctProduct is false; e.g. smoothing 0, face 0, color
     * -1 gives mode 0, while color 0 gives mode 1.
     */
    private void updateBeautySettingMode(int skinQul, int thinFace, int skinClolor) {
        if (modeType != ModeType.VIDEO_CAPTURE) {
            return;
        }
        boolean skinQulZero = !isSupportedSkinQul || skinQul == 0;
        boolean thinFaceZero = !isSupportedThinFace || thinFace == 0;
        boolean skinColorZero = !isSupportedSkinColor || skinClolor == DEFAULT_CLOSE_VALUE_SKIN_COLOR;
        if (skinQulZero && thinFaceZero && skinColorZero && !CustomConfigurationUtil.isPctProduct()) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 0);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 0);
        } else {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
        }
    }

    /**
     * Affects only back camera video, and only smoothing and body levels count. When both are 0,
     * the conflict entries this feature set on resolution, stabilizer, filter, watermark and fps
     * are cleared with null; otherwise stabilizer is disabled unless beauty stabilization is
     * supported, filter gets a persistent special info, watermark is disabled, fps is limited and
     * resolution gets a computed conflict.
     */
    private void updateConflict(int level, int level1) {
        if (currentCameraType == 2 && modeType == ModeType.VIDEO_CAPTURE) {
            boolean isClosed = level == DEFAULT_CLOSE_VALUE && level1 == DEFAULT_CLOSE_VALUE;
            if (isClosed) {
                this.uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, null, FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.VIDEO_STABILIZER, null, FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE, null, FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.AUTO_WATERMARK, null, FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.VIDEO_FPS, null, FeatureId.BEAUTY_PORTRAIT, true);
            } else {
                if (!BeautyCapabilityManager.isBeautyStableSupported(this.envImpl.getCharacteristics())) {
                    this.uiService.setConflictParam(FeatureId.VIDEO_STABILIZER,
                            new ConflictParam().disable(), FeatureId.BEAUTY_PORTRAIT, false);
                }
                this.uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE,
                        new ConflictParam().specialInfo("SpecialInfoDisableAiColor").persist(),
                        FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.AUTO_WATERMARK, new ConflictParam().disable(),
                        FeatureId.BEAUTY_PORTRAIT, false);
                ValueSet autoValues = new ValueSet();
                // The fps limit is 30 alone when auto fps is unsupported, otherwise auto and 30,
                // after restoring the default.
                autoValues.setValues(CameraUtilHelper.isAutoFpsNotSupport()
                        ? Arrays.asList("30") : Arrays.asList("auto", "30"));
                this.uiService.setConflictParam(FeatureId.VIDEO_FPS,
                        new ConflictParam().restoreDefault()
                                .setLimitedValueSet(autoValues), FeatureId.BEAUTY_PORTRAIT, false);
                this.uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION,
                        VideoResolutionConflict.getWeltaNixConflict(this.envImpl), FeatureId.BEAUTY_PORTRAIT, true);
            }
        }
    }

    /**
     * Removes the pre-capture handler from the current mode
     */
    public void detach() {
        // Removing the handler stops beauty parameters from being added to later captures in this
        // mode; the disable request then only triggers one preview capture.
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
            thinBodyDisableRequest.apply(mode);
        }
    }

    /**
     * Returns the shared configuration itself, so changes made through it affect what this
     * operator applies and saves.
     */
    public BeautyConfiguration getParams() {
        return beautyConfiguration;
    }

    /**
     * @return if the beauty effect is default
     */
    public boolean isPortraitBeautyEffectDefault() {
        // Each stored value is compared with the loaded default, and an unset key reads back its
        // default, so a fresh install counts as default. defaultParamValues must have been loaded
        // by onCameraOpened. The first differing value returns false.
        int beautyState = readData(VALUE_BEAUTY_STATE, String.valueOf(1));
        // Beauty state has changed
        if (beautyState != 1) {
            Log.debug(TAG, "Beauty state changed.");
            return false;
        }

        // Skin qul value has changed
        int skinQul = readData(VALUE_SKIN_QUL, String.valueOf(defaultParamValues[SKIN_QUL_INDEX]));
        if (skinQul != defaultParamValues[SKIN_QUL_INDEX]) {
            Log.debug(TAG, "Skin qul value changed.");
            return false;
        }

        // Skin color value has changed
        int skinColor = readData(VALUE_SKIN_COLOR, String.valueOf(defaultParamValues[SKIN_COLOR_INDEX]));
        if (skinColor != defaultParamValues[SKIN_COLOR_INDEX]) {
            Log.debug(TAG, "Skin color value changed.");
            return false;
        }

        // Thin face value has changed
        int thinFace = readData(VALUE_THIN_FACE, String.valueOf(defaultParamValues[THIN_FACE_INDEX]));
        if (thinFace != defaultParamValues[THIN_FACE_INDEX]) {
            Log.debug(TAG, "Thin face value changed.");
            return false;
        }
        // Thin Body value has changed
        int thinBody = readData(VALUE_THIN_BODY, String.valueOf(defaultParamValues[THIN_BODY_INDEX]));
        if (thinBody != defaultParamValues[THIN_BODY_INDEX]) {
            Log.debug(TAG, "Thin body value changed.");
            return false;
        }

        return true;
    }

    /**
     * Initialize some params.
     *
     * @param env The current FunctionEnvironmentInterface.
     */
    public void onCameraOpened(@NonNull FunctionEnvironmentInterface env) {
        // Must run before setParameters, readData and the default-value queries, since it sets the
        // environment, camera type, mode type and default arrays they use.
        this.envImpl = env;
        SilentCameraCharacteristics silentCameraCharacteristics = envImpl.getCharacteristics();
        isHighResSupported = silentCameraCharacteristics.isCapabilitySupported(
                CameraCharacteristicsEx.HUAWEI_HIGHT_RESOLUTION_BEAUTY_SUPPORTED);
        // 1 for front, 2 for back; set before updateBeautyConfiguration, which branches on it.
        currentCameraType = CameraUtil.isFrontCamera(silentCameraCharacteristics)
                ? 1 : 2;

        modeType = envImpl.getModeConfiguration().getModeType();
        uiService = envImpl.getUiService();

        updateBeautyConfiguration(silentCameraCharacteristics, this.envImpl.getModeName());
        beautyOffStatusSupport = silentCameraCharacteristics.get(
                CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_NEW);
        beautySettingSwitchStatus = silentCameraCharacteristics.get(
                CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_SWITCH);
        // Get default param for off status
        defaultParamsForOffStatus = PortraitHelper.getValues(silentCameraCharacteristics,
                CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_FOR_OFF);
        // Fewer than four values would leave THIN_BODY_INDEX out of range, so the off constants
        // are used instead.
        if (defaultParamsForOffStatus.length < 4) {
            Log.debug(TAG, "Init default params for off status");
            defaultParamsForOffStatus = new int[]{DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE_SKIN_COLOR,
                    DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE};
        }
        defaultParamValues = PortraitHelper.getValues(silentCameraCharacteristics,
                CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA);

        // In the mode named VideoMode the smoothing default is forced to 0, but only when at least
        // one value was read; a short array is replaced just below anyway.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(this.envImpl.getModeName())
                && defaultParamValues.length > 0) {
            defaultParamValues[SKIN_QUL_INDEX] = DEFAULT_CLOSE_VALUE;
        }

        // Back camera video falls back to all zeros and every other case to the configured default
        // beauty level with the rest 0; skin color gets 0 here, not -1.
        if (defaultParamValues.length < 4) {
            if (modeType == ModeType.VIDEO_CAPTURE && !CameraUtil.isFrontCamera(silentCameraCharacteristics)) {
                // Back video
                defaultParamValues = new int[]{DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE,
                        DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE};
            } else {
                defaultParamValues = new int[]{CustomConfigurationUtil.getDefaultBeautyLevel(),
                        DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE, DEFAULT_CLOSE_VALUE};
            }
            Log.error(TAG, "get beauty default value error");
        }
        beautyConfiguration.showArray();
    }

    @Override
    public void onValueChanged(int type, int progress) {

        // Reports for smoothing and body use the current camera's id, while face and color always
        // report the front id.
        int cameraId = ConstantValue.CAMERA_FRONT_ID;
        if (currentCameraType == 2) {
            cameraId = ConstantValue.CAMERA_BACK_ID;
        }
        // Type codes: 0 smoothing, 1 face, 2 skin color, 3 body, 4 beauty state. setParameters
        // must have set mode first.
        switch (type) {
            case 0:
                // skin smoothing
                if (beautyConfiguration.updateSkinQul(progress)) {
                    // Only a changed level is applied; the request and conflict update run as one
                    // blocked batch followed by a single preview capture, while the save and
                    // report below run every time.
                    mode.getPreviewFlow().blockSetRepeatingRequest(true);
                    skinQulChangedRequest.apply(mode);
                    updateConflict(beautyConfiguration.getSkinQulValue(),
                            beautyConfiguration.getThinBodyValue());
                    mode.getPreviewFlow().blockSetRepeatingRequest(false);
                    mode.getPreviewFlow().capture(null);
                }

                saveData(VALUE_SKIN_QUL, beautyConfiguration.getSkinQulValue());
                ReporterWrap.atBeautyLevelChanged(mode.getModeName(), "smooth",
                        String.valueOf(beautyConfiguration.getSkinQulProgress()), cameraId);
                break;
            case 2:
                // skin color
                if (progress != beautyConfiguration.getSkinColorValue()) {
                    // Skin color stores the raw progress as its value instead of going through an
                    // update method, and is applied without blocking repeating requests.
                    beautyConfiguration.setSkinColorValue(progress);
                    skinColorChangedRequest.apply(mode);
                }
                saveData(VALUE_SKIN_COLOR, beautyConfiguration.getSkinColorValue());
                // A negative color, such as the -1 off value, is reported as null.
                ReporterWrap.atBeautyLevelChanged(mode.getModeName(), "skincolor",
                            beautyConfiguration.getSkinColorValue() >= 0 ? String.valueOf(beautyConfiguration.getSkinColorValue()) : null,
                        ConstantValue.CAMERA_FRONT_ID);
                break;
            case 1:
                // thin face
                if (beautyConfiguration.updateThinFace(progress)) {
                    // No conflict update is needed here because updateConflict looks only at
                    // smoothing and body.
                    thinFaceChangedRequest.apply(mode);
                }
                saveData(VALUE_THIN_FACE, beautyConfiguration.getThinFaceValue());
                ReporterWrap.atBeautyLevelChanged(mode.getModeName(), isSupportAiShaping ? "aishaping":"thinface",
                        String.valueOf(beautyConfiguration.getThinFaceProgress()), ConstantValue.CAMERA_FRONT_ID);
                break;
            case 3:
                // thin body
                handleThinBody(progress, cameraId);
                break;
            case 4:
                // beauty state
                updateBeautyEffect();
                // Type 4 ignores progress; the state applied and saved is whatever the
                // configuration holds.
                saveData(VALUE_BEAUTY_STATE, beautyConfiguration.getBeautyState());
                break;
            default:
                break;
        }
    }

    /**
     * Restore data
     *
     * @param shouldSave Whether should save a backup
     */
    public void restoreData(boolean shouldSave) {
        // Values in state, smoothing, color, face, body order: beauty on with every level 0.
        int[] data = {1, 0, 0, 0, 0};
        beautyConfiguration.setBeautyState(data[0]);
        beautyConfiguration.setSkinQulValue(data[1]);
        beautyConfiguration.setSkinColorValue(data[2]);
        beautyConfiguration.setThinFaceValue(data[3]);
        beautyConfiguration.setThinBodyValue(data[4]);
        // Update all the new progress of the beautification parameters
        beautyConfiguration.updateAllProgress();
        if (shouldSave) {
            // save
            saveData();
        }
    }

    /**
     * Set customized beauty effect.
     * @param isBeautyOn if beauty is on
     * @param shouldSave if should save
     */
    public void setCustomizedBeautyEffect(boolean isBeautyOn, boolean shouldSave) {
        Log.debug(TAG, "Set customized beauty effect.");
        // Stored preferences are ignored; the defaults for the requested state are taken directly.
        beautyConfiguration.setBeautyState(isBeautyOn ? 1 : 0);
        int[] data = getDefaultParamValues(isBeautyOn);
        beautyConfiguration.setSkinQulValue(data[SKIN_QUL_INDEX]);
        beautyConfiguration.setSkinColorValue(data[SKIN_COLOR_INDEX]);
        beautyConfiguration.setThinFaceValue(data[THIN_FACE_INDEX]);
        beautyConfiguration.setThinBodyValue(data[THIN_BODY_INDEX]);
        // Update all the new progress of the beautification parameters
        beautyConfiguration.updateAllProgress();
        if (shouldSave) {
            saveData();
        }
    }

    /**
     * Set parameters
     *
     * @param mode The param
     */
    public void setParameters(@NonNull Mode mode) {
        // mode is stored before the disabled check, so detach and onValueChanged can still use it
        // when nothing was applied.
        this.mode = mode;
        if (envImpl.getUiService().getConflictParams(FeatureId.BEAUTY_PORTRAIT, null).isDisabled()) {
            Log.info(TAG, "disabled, do not set parameters");
            return;
        }
        // Support flags are cached before the requests run because updateBeautySettingMode, called
        // inside them, reads these flags.
        isSupportedSkinQul = beautyConfiguration.isSupport(0);
        isSupportedThinFace = beautyConfiguration.isSupport(1);
        isSupportedSkinColor = beautyConfiguration.isSupport(2);
        this.mode.getPreviewFlow().blockSetRepeatingRequest(true);
        if (isSupportedSkinQul) {
            skinQulChangedRequest.apply(mode);
        }
        if (isSupportedThinFace) {
            thinFaceChangedRequest.apply(mode);
        }
        if (isSupportedSkinColor) {
            skinColorChangedRequest.apply(mode);
        }
        // Body slimming is applied only here and in handleThinBody, not by updateBeautyEffect.
        if (beautyConfiguration.isSupport(3)) {
            thinBodyChangedRequest.apply(mode);
        }
        updateConflict(beautyConfiguration.getSkinQulValue(), beautyConfiguration.getThinBodyValue());
        this.mode.getPreviewFlow().blockSetRepeatingRequest(false);
        this.mode.getPreviewFlow().capture(null);
        // Added after the requests so later captures also carry the beauty values as parameters.
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    // Reads the saved beauty values, falling back to the default values
    public void readData() {
        // Default values used when nothing has been saved yet
        int[] data = new int[]{defaultParamValues[SKIN_QUL_INDEX],
                defaultParamValues[SKIN_COLOR_INDEX],
                defaultParamValues[THIN_FACE_INDEX],
                defaultParamValues[THIN_BODY_INDEX]};
        // Starts from the on-state defaults; with off-state support reported and a switch value of
        // exactly 0 it starts from the off defaults with state 0. A null switch counts as on.
        boolean isBeautyOffStatusSupport = beautyOffStatusSupport != null && beautyOffStatusSupport == 1;
        int beautyState = 1;
        if (isBeautyOffStatusSupport) {
            if (beautySettingSwitchStatus == null || beautySettingSwitchStatus != 0) {
                Log.debug(TAG, "Beauty setting switch is on.");
                beautyState = 1;
            } else {
                Log.debug(TAG, "Beauty setting switch is off.");
                data = new int[]{defaultParamsForOffStatus[SKIN_QUL_INDEX], defaultParamsForOffStatus[SKIN_COLOR_INDEX],
                        defaultParamsForOffStatus[THIN_FACE_INDEX], defaultParamsForOffStatus[THIN_BODY_INDEX]};
                beautyState = 0;
            }
        } else {
            Log.debug(TAG, "Beauty status is not support.");
        }

        // A stored dialog choice overrides the camera defaults: "true" selects the on defaults and
        // state 1, any other stored value the off defaults and state 0.
        String value = PreferencesUtil.readString(
                "persist_forever", "beauty_tip_dialog_select_value", null);
        if (value != null) {
            beautyState = "true".equals(value) ? 1 : 0;
            data = getDefaultParamValues("true".equals(value));
        }
        // A saved preference wins over the computed default, which only fills keys never written;
        // e.g. no saved smoothing and a default of 5 gives 5.
        beautyConfiguration.setBeautyState(readData(VALUE_BEAUTY_STATE, String.valueOf(beautyState)));
        beautyConfiguration.setSkinQulValue(readData(VALUE_SKIN_QUL, String.valueOf(data[SKIN_QUL_INDEX])));
        beautyConfiguration.setSkinColorValue(readData(VALUE_SKIN_COLOR, String.valueOf(data[SKIN_COLOR_INDEX])));
        beautyConfiguration.setThinFaceValue(readData(VALUE_THIN_FACE, String.valueOf(data[THIN_FACE_INDEX])));
        beautyConfiguration.setThinBodyValue(readData(VALUE_THIN_BODY, String.valueOf(data[THIN_BODY_INDEX])));

        // Recomputed after all five values are set so each progress follows its new value.
        beautyConfiguration.updateAllProgress();

        beautyConfiguration.showLog();
    }

    /**
     * Stores the value as a string; the prefix rule matches readData(String, String), keeping
     * photo and video keys apart.
     */
    private void saveData(String type, int value) {
        String prefix = modeType == ModeType.VIDEO_CAPTURE ? "video_" : "";
        Log.debug(TAG, "Save data, key: " + type + " value: " + value);
        // Write to SharedPreferences
        PreferencesUtil.writeString("persist_forever", prefix + type, 3, 55, String.valueOf(value));
    }

}
