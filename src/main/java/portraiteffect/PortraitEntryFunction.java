/*
 * Shows and drives entry into the portrait mode as an on/off feature. Its state is read from the
 * environment's current mode rather than stored here, so it stays in step with mode changes made
 * elsewhere. Setting a value, when it is to be applied, persists the mode group state for the
 * target mode and then switches the environment's mode.
 */
package portraiteffect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;

/**
 * Entry to the portrait mode: "on" while the portrait (beauty) mode runs; turning it on switches
 * to that mode and turning it off goes back to photo mode.
 */
public final class PortraitEntryFunction extends FunctionBase {
    private static final String TAG = "PortraitEntryFunction";
    private static final String PORTRAIT_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // The mode name must match the portrait mode name exactly for "on"; any other mode, or a
        // null mode name, reads as "off".
        return PORTRAIT_MODE.equals(env.getModeName()) ? "on" : "off";
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.PORTRAIT_ENTRY;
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
                        .setIconId(R.drawable.ic_camera_modes_portrait)
                        .setDescriptionString(AccessibilityUtil.getFeatureStateString(R.string.capture_mode_portrait,
                                false)))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(R.drawable.ic_camera_modes_portrait)
                        .setDescriptionString(AccessibilityUtil.getFeatureStateString(R.string.capture_mode_portrait,
                                true)));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // The feature is offered only when the environment reports the main entry.
        return environment.isEntryMain();
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        // Without needApply nothing is persisted or switched, even if needPersist is true, and the
        // call still reports success.
        if (!needApply) {
            return true;
        }
        // Any value but "on", such as "off" or an unknown string, targets photo mode.
        String modeName = "on".equals(value) ? PORTRAIT_MODE : PHOTO_MODE;
        // Setting "on" while already in portrait mode returns at once, with no log, persist or
        // mode switch.
        if (modeName.equals(env.getModeName())) {
            return true;
        }
        Log.info(TAG, "switch to " + modeName);
        // The mode group state is persisted before setCurrentMode is called.
        PreferencesUtil.persistModeGroupState(modeName, env.getContext(), true);
        env.setCurrentMode(modeName);
        // Every path returns true, so callers never see a failed set.
        return true;
    }
}
