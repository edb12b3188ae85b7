/*
 * Offers a single-valued entry that, when switched on, moves the camera from the main-entry video
 * mode into a twins video mode group. isAvailable limits the entry to that video mode on devices
 * with front/back video support and without DM support. set(true) resolves the target mode through
 * getModeName, reports the entry, captures a preview frame for blur, records video mode as the
 * exit target, clears the stored twins camera id, and switches the mode group. Both set and
 * getModeName read the inherited env, so they need it to be set.
 */
package com.huawei.camera2.uiservice.innerfunction;

import outline.support.log.util.LogHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Collections;

public class DualVideoEntryFunction extends FunctionBase {
    private static final String TAG = DualVideoEntryFunction.class.getSimpleName();
    private static final String VALUE = "on";

    // Falls back to the front/back mode when no stored mode group state is available
    private String getModeName() {
        Context context = this.env.getContext();
        // Returned unchanged when the context is not an Activity, because the entry type lookup
        // needs an Activity.
        String modeName = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
        if (!(context instanceof Activity)) {
            Log.error(TAG, "context not activity");
            return modeName;
        }
        // Looks up the stored state for the twins mode group, keyed by the current back camera id
        // and how the camera was entered; a null result takes the default below.
        modeName = PreferencesUtil.getModeGroupState("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", String.valueOf(GlobalCameraManager.get().getBackCameraId()), ActivityUtil.getCameraEntryType((Activity) context));
        if (modeName == null) {
            Log.info(TAG, "getModeName default");
            return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
        }
        LogHelper.logConcat("getModeName:", modeName, TAG);
        return modeName;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.DUAL_VIDEO_ENTRY;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE).setIconId(R.drawable.ic_camera_modes_dual).setDescId(R.string.capture_mode_twins).setViewId(R.id.feature_dual_entry).setIconUri("");
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // All four checks must pass: current mode is plain video, front/back video is supported,
        // the camera was entered from the main entry, and DM is not supported.
        return "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()) && CameraUtil.isFrontBackVideoSupported() && env.isEntryMain() && !CustomConfigurationUtil.isDmSupported();
    }

    @Override
    public boolean set(@NonNull String key, boolean isSupported, boolean featureValue, boolean isUiValue) {
        String tag = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        LogHelper.appendAll(stringBuilder, TAG, ".set(", key, ",");
        Log.info(tag, stringBuilder.append(featureValue).append(")").toString());
        // An off request changes nothing and reports false; only true triggers the mode switch.
        if (!featureValue) {
            return false;
        }
        String modeName = getModeName();
        ReporterWrap.atEnterModeFromSpecialEntry(ConfigurationMap.getReportModeName(modeName));
        // Grabs the current frame before the mode group changes, while the old preview is still
        // showing.
        CapturePreviewUtil.obtainCurrentFrameForBlur(this.env.getContext());
        // Sets video mode as the mode to return to when leaving the twins mode.
        this.env.getPlatformService().getService(ModeIndicatorService.class).setExitModeName("com.huawei.camera2.mode.video.VideoMode");
        PreferencesUtil.writeTwinsPhysicalCameraId(null);
        this.env.setCurrentModeGroup(modeName);
        return true;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Ignores the conflict parameters and always returns "on", the only supported value.
        return VALUE;
    }
}
