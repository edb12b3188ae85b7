/*
 * Provides an on/off switch that moves the camera between
 * "com.huawei.camera2.mode.smartfollow.SmartFollowMode" for "on" and
 * "com.huawei.camera2.mode.video.VideoMode" for "off". The value lives under
 * "button_mode_switch_extension_name" in the "persist_on_awhile" scope: set writes it when asked
 * to persist, and get reads it back with "off" as the default. isAvailable limits the switch to
 * the main entry on a non-front camera whose characteristics pass
 * CameraUtilHelper.isSmartFollowModeEnable. set grabs the preview frame for blur, shows a toast
 * only for user changes, records the target mode group state, and posts the mode change to the
 * main thread only when the mode actually differs.
 */
package com.huawei.camera2.function.meltezo;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;

/**
 * ai tracking function.
 */
public class MelteZoModeEntryFunction extends FunctionBase {
    private static final String TAG = MelteZoModeEntryFunction.class.getSimpleName();
    /**
     * Toast duration in milliseconds.
     */
    private static final int DURATION = 2000;

    private void showToast(boolean isOn, boolean isFromUser) {
        // Changes that do not come from the user switch modes silently.
        if (!isFromUser) {
            return;
        }
        // The runnable quietly gives up if the platform service, the tips service or the context
        // is missing when it runs.
        HandlerThreadUtil.runOnMainThread(true, () -> {
            PlatformService platformService = env.getPlatformService();
            if (platformService == null) {
                return;
            }
            TipsPlatformService tips = platformService.getService(TipsPlatformService.class);
            if (tips == null) {
                return;
            }
            Context context = env.getContext();
            if (context == null) {
                return;
            }
            String tipsToShow = isOn ? context.getString(R.string.ai_tracking_on)
                    : context.getString(R.string.ai_tracking_off);
            // The toast is shown with the tag "ai_tracking_toast".
            tips.showToast(tipsToShow, "ai_tracking_toast", DURATION);
        });
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // In the back-for-front capture state, a disabled or hidden switch reads as "off" whatever
        // value is stored.
        if (AppUtil.isBackForFrontCaptureState()) {
            if ((param.isDisabled() || !param.isVisible())) {
                return "off";
            }
        }
        return read("persist_on_awhile", "button_mode_switch_extension_name", true, true, "off");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AI_TRACKING_MODE_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setTitleId(R.string.ai_tracking_off)
                        .setDescId(R.string.accessibility_ai_tracking_off)
                        .setViewId(R.id.feature_ai_tracking_off)
                        .setAnimationPath("ai_tracking_on_off.json")
                )
                .add(new UiElement()
                        .setValue("on")
                        .setTitleId(R.string.ai_tracking_on)
                        .setDescId(R.string.accessibility_ai_tracking_on)
                        .setViewId(R.id.feature_ai_tracking_on)
                        .setAnimationPath("ai_tracking_off_on.json")
                ).setViewId(R.id.feature_ai_tracking);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // If any required piece of the environment is missing, the switch is reported as
        // unavailable.
        if (env == null) {
            return false;
        }
        if (env.getCharacteristics() == null) {
            return false;
        }
        Context context = env.getContext();
        // A non-Activity context makes the switch unavailable.
        if (!(context instanceof Activity)) {
            return false;
        }
        if (!env.isEntryMain()) {
            return false;
        }
        // Example: a front camera gives false even when the characteristics support the mode.
        return !env.isFrontCamera() && CameraUtilHelper.isSmartFollowModeEnable(env.getCharacteristics());
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean isFromUser, boolean forced) {
        // Persisting comes before the mode check below, so an "off" that is refused there is still
        // stored.
        if (needPersist) {
            persist("persist_on_awhile", "button_mode_switch_extension_name", true, true, value);
        }

        String currentModeName = env.getModeName();
        // In this mode, "off" is refused with false, and there is no blur, no toast and no mode
        // change.
        if ("com.huawei.camera2.mode.syrovik.SyroVikMode".equals(currentModeName)
                && "off".equals(value)) {
            return false;
        }
        // The current preview frame is captured for blur before any mode switch.
        CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());

        boolean isValueOn = "on".equals(value);
        Log.debug(TAG, "set value = " + value + " isFromUser = " + isFromUser);
        String targetModeName = isValueOn ? "com.huawei.camera2.mode.smartfollow.SmartFollowMode"
                : "com.huawei.camera2.mode.video.VideoMode";
        showToast(isValueOn, isFromUser);
        // The target's mode group state is written even when the camera is already in the target
        // mode.
        PreferencesUtil.persistModeGroupState(targetModeName, env.getContext(), true);
        // Example: "on" while in VideoMode posts a switch to SmartFollowMode. "on" while already
        // in SmartFollowMode posts nothing but still returns true.
        if (!targetModeName.equals(currentModeName)) {
            // The field is copied at posting time. The posted lambda logs and returns if that copy
            // was null.
            FunctionEnvironmentInterface environment = env;
            HandlerThreadUtil.runOnMainThread(() -> {
                if (environment == null) {
                    Log.error(TAG, "env has been release");
                    return;
                }
                environment.setCurrentMode(targetModeName);
            });
        }
        return true;
    }
}
