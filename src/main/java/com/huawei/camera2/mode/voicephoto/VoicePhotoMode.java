/*
 * Implements a hidden single-capture photo mode in which each still capture is followed by a voice
 * recording phase driven by OnVoicePhotoBeginEndHandler. init builds the hint and toast tip
 * configurations and hands both to one handler. It then creates VoicePhotoModeImpl with that same
 * handler, so the capture flow and this class share it. active, deactive and onBackPressed all
 * dereference the handler or the mode, so init must run before them. Back presses are consumed
 * while the capture flow reports a capture in progress. isAvailable hides the mode using device
 * memory, pixel and feature checks plus a persisted visibility preference.
 */
package com.huawei.camera2.mode.voicephoto;

import com.huawei.camera.R;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.mode.voicephoto.mode.VoicePhotoCaptureFlowImpl;
import com.huawei.camera2.mode.voicephoto.mode.VoicePhotoModeImpl;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class VoicePhotoMode extends AbstractPhotoMode{

    private static final String TAG = "OSGI_NCAM_" + VoicePhotoMode.class.getSimpleName();

    /**
     * One handler shared by this class and, through VoicePhotoModeImpl, by the capture flow; it is
     * created in init and attached or detached as the mode is activated or deactivated.
     */
    private OnVoicePhotoBeginEndHandler onVoicePhotoBeginEndHandler;
    /**
     * Built from the cue title; it is handed to the handler and is also the only tip added to the
     * configuration in getConfiguration.
     */
    private TipConfiguration tipConfigurationHint;
    /**
     * Always-shown toast tip; it reaches only the handler and is never added to the configuration.
     */
    private TipConfiguration tipConfigurationToast;

    public VoicePhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController pluginManagerController) {
        super.init(env, pluginManagerController);
        tipConfigurationHint = initTipConfigurationHint();
        tipConfigurationToast = initTipConfigurationToast();
        // Must follow the two tip builders because it takes their results; pluginContext,
        // platformService, uiController and bus come from super.init.
        onVoicePhotoBeginEndHandler = new OnVoicePhotoBeginEndHandler(pluginContext,platformService,
                platformService.getService(TipsPlatformService.class),uiController,bus,
                tipConfigurationHint, tipConfigurationToast);
        // Replaces the inherited mode field; getMode returns it and onBackPressed inspects its
        // capture flow, so both depend on this assignment.
        mode = new VoicePhotoModeImpl(context,cameraService, bus,platformService.getService(StorageService.class),
                onVoicePhotoBeginEndHandler, startPreviewInterface);
        attributes.isHidden = true;
        attributes.modeName = "com.huawei.camera2.mode.voicephoto.VoicePhotoMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.mode_title_voice_photo);
        // The integer 10 is the format argument for the localized description;
        // initTipConfigurationHint fills the cue title with the same 10, so the two texts stay
        // consistent only if both are changed together.
        attributes.modeDesc = LocalizeUtil.getLocalizeString(pluginContext.getString(R.string.mode_voice_content),
                Integer.valueOf(10));
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.action_tap_screen_capture);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_menuitem_voicephoto);
        attributes.frontRank = AppUtil.getInteger(R.integer.front_mode_voice_photo_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.back_mode_voice_photo_rank);
        // Takes the mode name to return to from the base class rather than fixing one here.
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.mode_title_voice_photo;
        attributes.modeIconId = R.drawable.ic_menuitem_voicephoto;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Arrays.asList returns a fixed-size list, so a caller that tries to add or remove
        // features gets UnsupportedOperationException.
        List<FeatureId> featureIds = Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.FLASH,
                FeatureId.FRONT_LCD,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.AUTO_WATERMARK,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MIRROR,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.SMILE_CAPTURE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.ZOOM,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.TARGET_TRACKING
        );

        return featureIds;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>();
        // RAW is disabled on every camera, with a message resource explaining that it is not
        // supported.
        conflictParams.put(FeatureId.RAW, new ConflictParam().disable(R.string.raw_dec_unsupport));
        // Mirror is disabled only on the rear camera; on the front camera no entry is added, so
        // mirror stays under its normal control.
        if (!env.isFrontCamera()) {
            conflictParams.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.mirror_disable));
        }
        return conflictParams;
    }

    @Override
    public void active() {
        super.active();
        // Attached after the base activation so the handler starts only once the base mode is
        // active.
        onVoicePhotoBeginEndHandler.attach();
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void deactive() {

        // The mode is deactivated first, then the handler is detached, and the base teardown runs
        // last.
        mode.deactive();
        onVoicePhotoBeginEndHandler.detach();

        super.deactive();
    }

    @Override
    public boolean onBackPressed() {
        // getCaptureFlow returns the base type, so the cast is guarded; true comes back only while
        // the capture flow's isInCaptureProcessing is set, and then the back press is consumed.
        if ((mode.getCaptureFlow() instanceof VoicePhotoCaptureFlowImpl)
                && ((VoicePhotoCaptureFlowImpl)(mode.getCaptureFlow())).onBackPressed()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public Configuration getConfiguration() {
        // Adds the mode attributes and the hint tip on top of whatever the base configuration
        // already contains.
        Configuration configuration=super.getConfiguration();
        configuration.add(attributes);
        configuration.add(tipConfigurationHint);

        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // If any one of these three device checks fails, the mode is unavailable before any
        // preference is read.
        if (Util.isSmallMemoryFeature() || CustomConfigurationUtil.isHighPixels() ||
                !CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }

        if (CustomConfigurationUtil.isEmuiLite()) {
            final String visibility = "gone";
            // The default is "gone", so on a lite device where the preference was never written
            // the mode stays hidden; only a stored value other than "gone" lets the base check
            // decide.
            String availableStr = PreferencesUtil.readString("persist_never_restore", "lite_voice_mode_visibility", "gone");
            if (visibility.equals(availableStr)) {
                Log.i(TAG, "VoicePhotoMode should hidden on lite phone.");
                return false;
            }
        }

        return super.isAvailable(silentCameraCharacteristics);
    }

    /**
     * Fills the cue title with the same argument 10 used for the mode description.
     */
    private TipConfiguration initTipConfigurationHint() {
        return getBaseTipConfigurationBuilder()
                .tipHint(LocalizeUtil.getLocalizeString(pluginContext.getString(
                                R.string.cue_title_voice_photo), Integer.valueOf(10)));
    }

    private TipConfiguration initTipConfigurationToast() {
        // The show type is set to "tip_show_always" before the builder produces the toast tip.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always");
        return builder.tipToast();
    }
}
