/*
 * Defines a single-capture photo mode that is available only when the camera characteristics carry
 * a super macro flag equal to 1. The host calls init to fill the inherited attributes, then asks
 * for the supported features and for the conflicts that restrict flash, RAW and mirror. On active
 * and deactive, a tip is shown or hidden if the camera ability has a super macro id and the
 * inherited platformService is set. The tip text is a string formatted with a distance value, and
 * both tip calls are posted to the main thread.
 */
package com.huawei.camera2.mode.supermacro;

import android.annotation.TargetApi;
import android.os.Build;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SuperMacroMode extends AbstractPhotoMode {
    public SuperMacroMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController pluginManager) {
        // The parent init runs first, so each assignment below overwrites the value the parent set
        // and is not overwritten by it.
        super.init(env, pluginManager);
        attributes.modeName = SuperMacroMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        // The title, description, shutter description and icon come from resource ids, and the
        // title and icon ids are also kept next to their resolved values.
        attributes.modeTitle = context.getString(2131428474);
        attributes.modeTitleId = 2131428474;
        attributes.modeDesc = pluginContext.getString(2131428023);
        attributes.shutterButtonPreviewDescription = context.getString(2131428837);
        attributes.modeIcon = context.getDrawable(2130838403);
        attributes.modeIconId = 2130838403;

        attributes.backToModeName = this.getBackToModeName();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Arrays.asList returns a fixed-size list built on each call, so callers that try to add
        // or remove entries get an exception.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,

                FeatureId.OIS,

                FeatureId.FLASH,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.AUTO_WATERMARK,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.COLOR_MODE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MIRROR,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.SMILE_CAPTURE,
                FeatureId.ZOOM,
                FeatureId.RAPID_CAPTURE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // A new map is built on each call, and its content depends only on whether env reports a
        // front camera.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        // Super Macro mode limits flash to off and torch
        conflicts.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(
                "off",
                "torch"))));
        //disable raw
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // MIRROR is disabled only for cameras that are not front-facing; for the front camera no
        // MIRROR entry is returned.
        if (!env.isFrontCamera()) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return conflicts;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // The result starts as false, so null characteristics, a missing key (a null Byte) or any
        // value other than 1 all make the mode unavailable. For example, a stored value of 1
        // unboxes and compares true, and 0 gives false.
        boolean lastResult = false;
        if (cameraCharacteristics != null) {
            Byte superMacroSupported = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED);
            lastResult = ((superMacroSupported != null) && (superMacroSupported == 1));
        }
        return lastResult;
    }

    @Override
    public void active() {
        super.active();
        // The parent active runs first. The tip is shown only when the camera ability reports a
        // non-null super macro id and platformService is set; otherwise nothing else happens.
        if (HwCameraAdapterWrap.getCameraAbility().getSuperMacroId() != null) {
            if (platformService != null) {
                showTipTitle(platformService);
            }
        }
    }

    @Override
    public void deactive() {
        super.deactive();
        // Checks the same two conditions as active before hiding the tip, after the parent
        // deactive has run.
        if (HwCameraAdapterWrap.getCameraAbility().getSuperMacroId() != null) {
            if (platformService != null) {
                hideTipTitle(platformService);
            }
        }
    }

    private void showTipTitle(final PlatformService platformService) {
        // The lambda captures the parameter and runs on the main thread, and the null check inside
        // repeats the caller's check.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (platformService != null) {
                // The integer resource is passed to String.format, so a specifier such as %d in
                // the string resource receives the distance.
                int supermacromode_distance = context.getResources().getInteger(2131755082);
                String superMacroText = context.getResources().getString(2131428525);
                platformService.getService(TipsPlatformService.class).showTipText(String.format(superMacroText, supermacromode_distance));
            }
        });
    }

    private void hideTipTitle(final PlatformService platformService) {
        // Hides the tip through the same TipsPlatformService, also posted to the main thread.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (platformService != null) {
                platformService.getService(TipsPlatformService.class).hideTipText();
            }
        });
    }
}
