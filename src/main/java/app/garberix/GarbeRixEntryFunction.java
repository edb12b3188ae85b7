/*
 * Drives an on/off entry button tied to the live photo mode. Its value is not stored but derived:
 * on exactly while the live photo mode is current. Setting it can persist the value, switch
 * between the live photo and photo modes and show a toast. While on, and where supported, it
 * limits AI and the flash features to off. On attach, the main entry id shows a one-time bubble
 * tip whose shown-flag TipShownWriter writes.
 */
package app.garberix;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GarbeRixEntryFunction extends FunctionBase {
    /**
     * The tip shows only while the persisted flag still holds its default; the TipShownWriter
     * passed as a callback overwrites it, after which later calls skip the tip.
     */
    protected void showEntryTips() {
        if ("should_show".equals(PreferencesUtil.readString(
                "persist_never_restore",
                "garberix_entry_tips", "should_show"))) {
            String label;
            // The label is chosen by device configuration checks, and the first match wins.
            if (CustomConfigurationUtil.isDmSupported()) {
                label = env.getContext().getString(R.string.snapshot_and_video_document_mode);
            } else if (CustomConfigurationUtil.isNova()) {
                label = env.getContext().getString(R.string.snapshot_and_video_recording_live_photo_mode_for_nova);
            } else {
                label = env.getContext().getString(R.string.snapshot_and_video_recording_live_photo_mode);
            }
            env.getUiService().showBubbleText("anchor_best_moment_entry_tip", label,
                    new TipShownWriter(), null);
        }
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // only the main entry button shows the tips
        if (getFeatureId() == FeatureId.BUTTON_BEST_MOMENT_ENTRY) {
            showEntryTips();
        }
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // On exactly in the live photo mode, off in every other mode.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            return "on";
        } else {
            return "off";
        }
    }

    @Nullable
    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(30);
        // Limits apply only for on and only when CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()
        // is true; otherwise an empty map is returned.
        if ("on".equals(value) && CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()) {
            // AI is limited to off while the entry is on
            conflictParams.put(FeatureId.MASTER_AI, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("off")), true));

            // flash is limited to off while the entry is on
            conflictParams.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("off")), true));

            // front lcd flash
            conflictParams.put(FeatureId.FRONT_LCD, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("off")), true));
            // The front soft flash is limited to off as well.
            conflictParams.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("off")), true));
        }
        return conflictParams;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BUTTON_BEST_MOMENT_ENTRY;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off",
                "on"));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Each state element carries an icon, an accessibility state string and an animation file,
        // and ModeRequestHelper adds the box text.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.best_moment_entry_description,
                new FixedUiElements()
                        .add(new UiElement()
                                .setValue("off")
                                .setIconId(R.drawable.best_moment_entry_off)
                                .setIconDrawable(context.getDrawable(R.drawable.best_moment_entry_off))
                                .setDescriptionString(AccessibilityUtil.getFeatureStateString(R.string.best_moment_entry_description,
                                        false))
                                .setAnimationPath("live_photo_light_off.json"))
                        .add(new UiElement()
                                .setValue("on")
                                .setIconId(R.drawable.best_moment_entry_on)
                                .setIconDrawable(context.getDrawable(R.drawable.best_moment_entry_on))
                                .setDescriptionString(AccessibilityUtil.getFeatureStateString(R.string.best_moment_entry_description,
                                        true))
                                .setAnimationPath("live_photo_light_on.json"))
                        .setViewId(2131362264));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Context context = environment.getContext();
        // Available only when the context is an activity opened as the main entry and live photo
        // is shown in the main view.
        return context instanceof Activity && ActivityUtil.isEntryMain((Activity) context)
                && CameraUtil.isLivePhotoShowInMainView();
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        if (needPersist) {
            // The value is persisted in a store separate from the tip flag.
            persist("persist_on_awhile", "best_moment_extension_name", true, true, value);
        }
        if (needApply) {
            // Captures the current frame for blur before the mode switch.
            CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
            boolean isLivePhotoEnable = "on".equals(value);
            String tips = env.getContext().getString(
                    isLivePhotoEnable ? R.string.front_hdr_prompt_on : R.string.front_hdr_prompt_off);
            // on selects the live photo mode and anything else the photo mode; the mode group
            // state is persisted before setCurrentMode.
            String modeName = (isLivePhotoEnable) ? "com.huawei.camera2.mode.livephoto.LivePhotoMode"
                    : "com.huawei.camera2.mode.photo.PhotoMode";
            PreferencesUtil.persistModeGroupState(modeName, env.getContext(), true);
            env.setCurrentMode(modeName);
            // The toast reuses the front HDR prompt strings and is shown with a duration of 3000.
            env.getPlatformService().getService(TipsPlatformService.class).showToast(tips, "front_hdr_toast",
                    3000);
        }
        // Returns true for every value; the box subclass overrides set to return false.
        return true;
    }
}
