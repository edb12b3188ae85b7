/*
 * Runs the camera's live-photo entry button, whose value is "off" or "on". The value is not
 * stored: get reads it from the current mode name, and set switches the camera between the
 * live-photo mode and the plain photo mode, persisting the choice and showing a toast. While the
 * value is "on", getConflictParams pins the master AI feature and four flash features to "off". On
 * attach, a guide bubble is shown until a persisted preference records that it has been shown.
 */
package com.huawei.camera2.function.livephoto;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GarbeRixEntryFunction extends FunctionBase {

    private static final String TAG = "GarbeRixEntryFunction";

    /**
     * Also the default for the read in showGuideTips, so a device with nothing stored counts as
     * not yet shown.
     */
    private static final String SHOULD_SHOW_PERSIST_STATUS = "should_show";

    private static final String HAS_SHOWN_PERSIST_STATUS = "has_shown";

    private void showGuideTips() {
        String persistTipShown = PreferencesUtil.readString("persist_never_restore",
                "garberix_entry_tips", SHOULD_SHOW_PERSIST_STATUS);
        // Any stored value other than should_show, including has_shown, skips the tip.
        if (!SHOULD_SHOW_PERSIST_STATUS.equals(persistTipShown)) {
            return;
        }
        String activityTip;
        // Checks run in order, so a device where both isDmSupported and isNova are true gets the
        // first string.
        if (CustomConfigurationUtil.isDmSupported()) {
            activityTip = env.getContext().getString(R.string.moving_picture_tips);
        } else if (CustomConfigurationUtil.isNova()) {
            activityTip = env.getContext().getString(R.string.moving_picture_tips_nova);
        } else {
            activityTip = env.getContext().getString(R.string.moving_picture_tips_honer);
        }
        // has_shown is written only inside the callback passed to showBubbleText, so until the UI
        // service runs that callback, each attach tries the tip again.
        env.getUiService().showBubbleText("anchor_best_moment_entry_tip", activityTip, () -> {
            Log.info(TAG, "show tips");
            PreferencesUtil.writeString("persist_never_restore",
                    "garberix_entry_tips", HAS_SHOWN_PERSIST_STATUS);
        }, null);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Called after super.attach, because showGuideTips goes through env.
        showGuideTips();
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Derived from the mode each time, e.g. in the plain photo mode this returns "off" even if
        // "on" was last persisted.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            return "on";
        }
        return "off";
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // For "off" or any other value the map comes back empty, not null.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);

        // Each entry limits the other feature's value set to "off" alone.
        if ("on".equals(value)) {
            // donnot support MasterAI
            conflicts.put(FeatureId.MASTER_AI, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));

            // donnot support flash
            conflicts.put(FeatureId.FLASH, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));

            // donnot support screen flash
            conflicts.put(FeatureId.FRONT_LCD, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));

            // donnot support softlight flash
            conflicts.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));

            // donnot support renrirel flash
            conflicts.put(FeatureId.RENRIREL_FLASH, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));
        }

        return conflicts;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BUTTON_BEST_MOMENT_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Same two values as the UI elements below and the values that set handles.
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // One element per supported value, both bound to the feature_best_moment view, so the
        // value strings here must match those in getSupportedValueSet.
        return ((FixedUiElements) new FixedUiElements().setViewId(R.id.feature_best_moment))
                .add(new UiElement().setValue("off")
                        .setAnimationPath("live_photo_light_off.json")
                        .setDescId(R.string.moving_picture_off)
                        .setIconId(R.drawable.ic_camera_livephoto_off))
                .add(new UiElement().setValue("on")
                        .setAnimationPath("live_photo_light_on.json")
                        .setDescId(R.string.moving_picture_on)
                        .setIconId(R.drawable.ic_camera_livephoto_on));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Context context = environment.getContext();
        // The instanceof test guards the cast, so a context that is not an Activity makes the
        // function unavailable.
        return context instanceof Activity
                && ActivityUtil.isEntryMain((Activity) context)
                && CameraUtil.isLivePhotoShowInMainView();
    }

    @Override
    public boolean set(@NonNull String value, boolean persist, boolean updateMode, boolean manuallyModeChanged) {
        if (persist) {
            persist("persist_on_awhile",
                    "best_moment_extension_name", true, true, value);
        }
        // With updateMode false the value is only persisted and the mode stays as it is.
        if (updateMode) {
            // Captures the current preview frame before setCurrentMode below changes the mode.
            CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
            String sceneText;
            // Any value other than "on" falls to the off branch and selects the plain photo mode.
            boolean open = "on".equals(value);
            if (open) {
                sceneText = env.getContext().getString(R.string.moving_picture_on);
            } else {
                sceneText = env.getContext().getString(R.string.moving_picture_off);
            }

            // The mode group state is persisted before the mode is switched.
            if (open) {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.livephoto.LivePhotoMode",
                        env.getContext(), true);
                env.setCurrentMode("com.huawei.camera2.mode.livephoto.LivePhotoMode");
            } else {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode",
                        env.getContext(), true);
                env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
            }

            env.getPlatformService().getService(TipsPlatformService.class)
                    .showToast(sceneText, "front_hdr_toast", 3000);
        }
        // Returns true whatever the value and flags are.
        return true;
    }
}
