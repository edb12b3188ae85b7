/*
 * Provides an "off"/"on" entry switch that, when applied, moves the camera between the SyroVik
 * mode and the normal video mode. get reads and set writes the choice under the same
 * "persist_on_awhile" scope and "super_stabilizer_entry_function" key, so a value stored by set is
 * what get returns later. set runs the whole flow in order: persist, report the click, grab a
 * preview frame for the blur, record the mode group state, switch mode, then post a toast through
 * showToast.
 */
package com.huawei.camera2.function.superstabilizerentry;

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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Arrays;

public class SyroVikEntryFunction extends FunctionBase {
    private static final String TAG = "SyroVikEntryFunction";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // When nothing has been persisted, the switch reads as "off", so the entry starts out
        // pointing at the video mode.
        return read("persist_on_awhile", "super_stabilizer_entry_function", true, true, "off");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_STABILIZER_ENTRY;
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
                        .setTitleId(R.string.sport_stabilizer_off)
                        .setDescId(R.string.accessibility_sport_stabilizer_off)
                        .setViewId(R.id.feature_super_stabilizer_off)
                        .setAnimationPath("super_stabilizer_off.json"))
                .add(new UiElement()
                        .setValue("on")
                        .setTitleId(R.string.sport_stabilizer_on)
                        .setDescId(R.string.accessibility_sport_stabilizer_on)
                        .setViewId(R.id.feature_super_stabilizer_on)
                        .setAnimationPath("super_stabilizer_on.json"))
                .setViewId(R.id.feature_super_stabilizer);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // The switch is offered only when all three conditions hold: the main entry is in use, the
        // camera is not the front one, and the camera characteristics pass the SyroVik support
        // check.
        return env.isEntryMain()
                && !env.isFrontCamera()
                && CameraUtil.isSyroVikSupported(env.getCharacteristics());
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldPersist, boolean shouldApply, boolean isFromUi) {
        if (shouldPersist) {
            persist("persist_on_awhile", "super_stabilizer_entry_function", true, true, value);
        }
        // When shouldApply is false, the value is only stored. There is no report, mode change or
        // toast, and false is returned.
        if (!shouldApply) {
            return false;
        }

        ReporterWrap.atSyroVikButtonClicked(value);

        //obtain the current preview frame for blurBehind shows.
        CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());

        // do switch
        String target = value.equals("on") ? "com.huawei.camera2.mode.syrovik.SyroVikMode"
                : "com.huawei.camera2.mode.video.VideoMode";
        // The mode group state is written before the same-mode check, so it is recorded even when
        // no switch follows.
        PreferencesUtil.persistModeGroupState(target, env.getContext(), true);

        // Returns false when the camera is already in the target mode. For example, "off" while in
        // VideoMode changes nothing and shows no toast, while "on" from VideoMode switches to
        // SyroVikMode and returns true.
        if (target.equals(env.getModeName())) {
            return false;
        }
        env.setCurrentMode(target);

        showToast(value.equals("on"));
        return true;
    }

    /**
     * If the platform service, the tips service or the context is missing, the method returns
     * silently and no toast appears.
     */
    private void showToast(boolean isOn) {
        final PlatformService service = env.getPlatformService();
        if (service == null) {
            return;
        }

        final TipsPlatformService tipsService = service.getService(TipsPlatformService.class);
        if (tipsService == null) {
            return;
        }

        final Context context = env.getContext();
        if (context == null) {
            return;
        }

        // The toast reuses the button title strings, so it shows the same text as the option just
        // selected.
        final String toast = isOn ? context.getString(R.string.sport_stabilizer_on)
                : context.getString(R.string.sport_stabilizer_off);

        // The toast is shown from the main thread, tagged "super_stabilizer_toast" and passed 3000
        // as its duration argument.
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                tipsService.showToast(toast, "super_stabilizer_toast", 3000);
            }
        });
    }
}
