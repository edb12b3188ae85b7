/*
 * Defines a variant of ZalnoRiaMode that reuses the parent setup and then overrides its
 * attributes, supported features, conflicts, shutter handling, availability and configuration. Its
 * conflicts hide the ISO and shutter controls. Its configuration is either the parent's lite
 * configuration or the parent's full configuration plus a tip built from a string resource.
 * Availability needs a non-front camera, master AI or the NorraTo flag, and super camera or super
 * night support on a build where isQcomEmuiLite is false. A shutter release stops the slow-shutter
 * drawable, and voice triggers are ignored.
 */
package com.huawei.camera2.mode.zalnoria;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * {@link ZalnoRiaMode} without ISO and Shutter.
 */
public class SmartZalnoRiaMode extends ZalnoRiaMode {
    private static final String TAG = "SmartZalnoRiaMode";

    public SmartZalnoRiaMode(Context context) {
        super(context);
    }

    /**
     * Starts from the ZalnoRiaMode attributes, then overrides them. The mode is hidden from the
     * menu and grouped under PhotoMode, with ProPhotoMode as its pro switch.
     */
    @Override
    public void init(CameraEnvironment env, PluginManagerController pluginManager) {
        // Each assignment below replaces what ZalnoRiaMode set, including modeName, so the mode
        // reports this subclass's name and not the parent's.
        super.init(env, pluginManager);
        attributes.supportedCamera = 3;
        attributes.modeName = SmartZalnoRiaMode.class.getName();
        attributes.showModeIndicator = false;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.proSwitchMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.showInModeMenu = false;
        attributes.modeTitleId = 2131427710;
        attributes.modeTitle = context.getString(2131427710);
        // Rebuilt after the attribute changes through this class's initTipConfiguration, so the
        // tip hint comes from this mode's string resource.
        tipConfiguration = initTipConfiguration();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // For the front camera, the SMART_CAPTURE_ENTRY slot holds null instead of being dropped,
        // so the list keeps its size but contains a null element.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.MIRROR,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.FLASH,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MASTER_AI,
                env.isFrontCamera() ? null : FeatureId.SMART_CAPTURE_ENTRY,
                FeatureId.HI_VISION_ENTRY,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.SUPER_NIGHT_ISO,
                FeatureId.SUPER_NIGHT_SHUTTER,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.VOICE_CAPTURE_MODE);
    }

    /**
     * ISO and shutter stay in the supported list but are hidden here, which is what sets this mode
     * apart from ZalnoRiaMode. Flash is fully disabled.
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        conflicts.put(FeatureId.SUPER_NIGHT_ISO, new ConflictParam().hide());
        conflicts.put(FeatureId.SUPER_NIGHT_SHUTTER, new ConflictParam().hide());
        conflicts.put(FeatureId.FLASH, new ConflictParam().disable());
        //disable raw
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // MIRROR is disabled only when env is not a front camera; for the front camera no MIRROR
        // entry is added.
        if (!env.isFrontCamera()) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return conflicts;
    }

    @Override
    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        super.onNavigationBarVisibilityChanged(event);
    }

    @Override
    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        // Shutter events from voiceRecognition or voiceLevel triggers are dropped entirely. The
        // parent onShutterEvent is never called for any event.
        if ("voiceRecognition".equals(event.getTrigger())
                || "voiceLevel".equals(event.getTrigger())) {
            return;
        }
        // state 0: shutter released
        if (event.getState() == 0) {
            // The drawable may not exist yet, and in that case a release does nothing.
            if (slowShutterCaptureDrawableElement != null) {
                slowShutterCaptureDrawableElement.stop();
            }
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // The checks run in order and the first failing one decides: front camera first, then
        // missing master AI while NorraTo is off, then the build and support test.
        if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
            Log.d(TAG, "isAvailable: not support when front camera");
            return false;
        }
        if (!CameraUtil.isMasterAISupported(cameraCharacteristics)
            && !CustomConfigurationUtil.isNorraToEnabled()) {
            Log.d(TAG, "isAvailable, not Supported when no master AI");
            return false;
        }
        // Example: a rear camera with master AI on a build where isQcomEmuiLite is false is
        // available if isSupportedSuperCamera or isSupportedSupperNight is true. If isQcomEmuiLite
        // is true, the mode is never available. No log line is written for this last check.
        return !CustomConfigurationUtil.isQcomEmuiLite()
            && (CameraUtil.isSupportedSuperCamera(cameraCharacteristics)
            || CustomConfigurationUtil.isSupportedSupperNight());
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The hint is added to the parent's base builder, and getConfiguration attaches the result
        // unless NorraTo is enabled.
        String zalnoRiaTipHint = context.getString(2131428575);
        return getBaseTipConfigurationBuilder().tipHint(zalnoRiaTipHint);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration;
        // With NorraTo enabled, the parent's lite configuration is returned unchanged and no tip
        // is added. Otherwise the tip is appended to the parent's full configuration.
        if (CustomConfigurationUtil.isNorraToEnabled()) {
            configuration = super.getLiteConfiguration();
        } else {
            configuration = super.getConfiguration();
            configuration.add(tipConfiguration);
        }
        return configuration;
    }

}
