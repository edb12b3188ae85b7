/*
 * Exposes a two-valued "off"/"on" camera function whose value is kept under the persist_forever /
 * smart_assistant_extension preference, supplies its two UI elements and, while on, limits the
 * best-moment entry. get reads that preference, with live-photo mode always reporting off and an
 * unset preference falling back to a configured default. set writes the same preference and, when
 * asked to switch, may move between photo and live-photo modes, shows a toast and may re-enter the
 * current mode.
 */
package com.huawei.camera2.function.smartassistant;

import app.ui.VendorKeys;

import com.huawei.camera.R;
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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MasterAiFunction extends FunctionBase {
    private static final String DESCRIPTION_OFF = "off";
    private static final String DESCRIPTION_ON = "on";

    /**
     * Picks the treasure-box entry text: the isDmSupported check wins over isNova, and the generic
     * string is used when neither holds.
     */
    private static int getTreasureBoxTextResId() {
        if (CustomConfigurationUtil.isDmSupported()) {
            return R.string.master_ai_description_dm;
        } else if (CustomConfigurationUtil.isNova()) {
            return R.string.master_ai_treasure_box_entry_nova;
        } else {
            return R.string.master_ai_treasure_box_entry;
        }
    }

    /**
     * Chooses the open or close dialog description with the same precedence as
     * getTreasureBoxTextResId: isDmSupported first, then isNova, then the generic text.
     */
    private static int getDescriptionResId(boolean open) {
        boolean isDmSupported = CustomConfigurationUtil.isDmSupported();
        if (open) {
            if (isDmSupported) {
                return R.string.master_ai_open_dialog_desc_dm;
            }
            return CustomConfigurationUtil.isNova() ? R.string.master_ai_open_dialog_desc_nova
                    : R.string.master_ai_open_dialog_desc;
        } else {
            if (isDmSupported) {
                return R.string.master_ai_close_dialog_desc_dm;
            }
            return CustomConfigurationUtil.isNova() ? R.string.master_ai_close_dialog_desc_nova
                    : R.string.master_ai_close_dialog_desc;
        }
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnv) {
        super.attach(functionEnv);
    }

    @Override
    public final void detach(boolean destroy) {
        super.detach(destroy);
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        // Live-photo mode always reports "off", whatever the stored preference says.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            return DESCRIPTION_OFF;
        }
        // The null default keeps a missing preference apart from a stored one, so the configured
        // default below applies only when nothing was persisted.
        String value = read(
                "persist_forever",
                "smart_assistant_extension",
                true,
                true,
                null);
        // The configured default is normalized to the two supported values: anything other than
        // "off", null included, becomes "on". A value read from the preference is returned
        // unchanged.
        if (value == null) {
            value = CustomConfigurationUtil.getMasterAiDefaultValue(env.getContext());
                if (!DESCRIPTION_OFF.equals(value)) {
                    value = DESCRIPTION_ON;
                }
            }
        return value;
    }

    @Nullable
    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // A map is returned even when empty, so "off" or any other value yields no conflicts
        // rather than null.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        if (DESCRIPTION_ON.equals(value)) {
            // While on, the best-moment entry button is limited to the single value "off".
            ConflictParamInterface param = new ConflictParam()
                    .setLimitedValueSet(new ValueSet()
                            .setValues(Arrays.asList(DESCRIPTION_OFF)),
                            true);
            conflicts.put(FeatureId.BUTTON_BEST_MOMENT_ENTRY, param);
        }
        return conflicts;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MASTER_AI;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        // A new value set is built on each call, listing "off" before "on".
        return new ValueSet()
                .setValues(Arrays.asList(
                        DESCRIPTION_OFF,
                        DESCRIPTION_ON));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Both branches build the same shape: an "off" element added first, then an "on" element,
        // with the preview view id and treasure-box text set on the collection; they differ in
        // icons, animation files and how the description is given.
        FixedUiElements elements;
        if (CustomConfigurationUtil.isOverSeaHonor()) {
            // oversea honor专用
            elements = new FixedUiElements()
                .add(new UiElement()
                    .setValue(DESCRIPTION_OFF)
                    .setIconId(R.drawable.ic_master_ai_honor_close)
                    .setAnimationPath("honor" + File.separator + "master_ai_honor_out.json")
                    .setDescId(getDescriptionResId(false)))
                    ;
            return elements.add(new UiElement()
                    .setValue(DESCRIPTION_ON)
                    .setIconId(R.drawable.ic_master_ai_honor_open)
                    .setAnimationPath("honor" + File.separator + "master_ai_honor_in.json")
                    .setDescId(getDescriptionResId(true)))
                    .setViewId(R.id.plugin_entry_master_ai_preview)
                    .setTreasureBoxEntryText(context.getResources()
                    .getString(getTreasureBoxTextResId()));
        } else {
            // Here descriptions come from AccessibilityUtil as feature state strings for one
            // resource id, false for the off element and true for the on element, and each element
            // also gets an icon drawable loaded from the context.
            elements = new FixedUiElements()
                            .add(new UiElement()
                                    .setValue(DESCRIPTION_OFF)
                                    .setIconId(R.drawable.ic_master_ai_close)
                                    .setIconDrawable(context.getDrawable(R.drawable.ic_master_ai_close_center))
                                    .setAnimationPath("master_ai_out.json")
                                    .setDescriptionString(AccessibilityUtil.getFeatureStateString(2131887755, false)))
                                    ;
            return elements.add(new UiElement()
                            .setValue(DESCRIPTION_ON)
                            .setIconId(R.drawable.ic_master_ai_open)
                            .setIconDrawable(context.getDrawable(R.drawable.ic_master_ai_close))
                            .setAnimationPath("master_ai_in.json")
                            .setDescriptionString(AccessibilityUtil.getFeatureStateString(2131887755, true)))
                            .setViewId(R.id.plugin_entry_master_ai_preview)
                            .setTreasureBoxEntryText(context.getResources()
                                    .getString(getTreasureBoxTextResId()));
        }
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnv) {
        // Both must hold: the camera characteristics must report master AI support and the
        // environment must be the main entry.
        return CameraUtil.isMasterAiSupported(functionEnv.getCharacteristics()) && functionEnv.isEntryMain();
    }

    @Override
    public boolean set(@NonNull String value, boolean save, boolean switchModeOrNot, boolean show) {
        // Set only in the second switchModeOrNot block; when true, the current mode is re-entered
        // before returning.
        boolean isAlgoArch2 = false;
        // Saving writes the raw value under the same keys get reads, so a later get outside
        // live-photo mode returns it as-is.
        if (save) {
            persist(
                    "persist_forever",
                    "smart_assistant_extension",
                    true,
                    true,
                    value);
        }
        if (switchModeOrNot) {
            // obtainCurrentFrameForBlur runs before any of the mode changes below.
            CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
            String featureValue;
            String modeName = env.getModeName();
            boolean isOpenFlag = DESCRIPTION_ON.equals(value);
            boolean isLivePhotoMode = "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(modeName);
            // Turning on while in live-photo mode, when the enhance-or-GarbeRix check passes,
            // persists the photo mode group state and switches to photo mode, in line with get
            // reporting off in live-photo mode.
            if (isOpenFlag) {
                if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && isLivePhotoMode) {
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode",
                            env.getContext(), true);
                    env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
                }
                if (CustomConfigurationUtil.isDmSupported()) {
                    featureValue = env.getContext().getString(R.string.toast_tips_close_master_ai_dm);
                } else if (CustomConfigurationUtil.isNova()) {
                    featureValue = env.getContext().getString(R.string.toast_tips_close_master_ai_nova);
                } else {
                    featureValue = env.getContext().getString(R.string.master_ai_open_dialog_desc);
                }
            } else {
                // Turning off returns to live-photo mode only when the best-moment preference,
                // read with default "off", equals "on" and the same support check passes; any
                // other stored value counts as off.
                boolean openGarbeRixFlag = DESCRIPTION_ON.equals(read("persist_on_awhile",
                        "best_moment_extension_name", true, true, DESCRIPTION_OFF));
                if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && openGarbeRixFlag) {
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.livephoto.LivePhotoMode",
                            env.getContext(), true);
                    env.setCurrentMode("com.huawei.camera2.mode.livephoto.LivePhotoMode");
                }
                if (CustomConfigurationUtil.isDmSupported()) {
                    featureValue = env.getContext().getString(R.string.toast_tips_open_master_ai_dm);
                } else if (CustomConfigurationUtil.isNova()) {
                    featureValue = env.getContext().getString(R.string.toast_tips_open_master_ai_nova);
                } else {
                    featureValue = env.getContext().getString(R.string.master_ai_close_dialog_desc);
                }
                // On this path the smartSuggestDismiss preview parameter is reset to 0 before
                // SharedSteps.capturePreviewFlow is called with the environment.
                if (Util.isAlgoArch2()) {
                    Log.debug("f", "set: smartSuggestDismiss to 0 when close master ai");
                    env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.smartSuggestDismiss, 0);
                    androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
                }
            }
            // The toast shows the text chosen by either branch, tagged front_hdr_toast with a
            // duration argument of 3000.
            TipsPlatformService tipService = env.getPlatformService().getService(TipsPlatformService.class);
            tipService.showToast(featureValue, "front_hdr_toast", 3000);
        }
        if (switchModeOrNot) {
            String modeName = env.getModeName();
            // Re-entry needs all three: no full-resolution support for MODE_PHOTO_AI, the
            // isMiamiProduct check, and photo mode; if any fails, the mode is left alone. The mode
            // name is read again after the block above, which may have requested a mode change.
            if (!SizeUtil.isFullResolutionSupported(env.getCharacteristics(),
                    SizeUtil.FullResolutionMode.MODE_PHOTO_AI) && CustomConfigurationUtil.isMiamiProduct()
                    && "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) {
                isAlgoArch2 = true;
            }
            if (isAlgoArch2) {
                env.setCurrentMode(env.getModeName());
            }
        }
        // Always returns true, so failures are not signalled through the result.
        return true;
    }
}
