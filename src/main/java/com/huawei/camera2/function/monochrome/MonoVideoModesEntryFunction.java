/*
 * Provides the feature entry for monochrome video modes. It shares its persisted key with the
 * photo entry function but always stores the photo mode name there. get translates the stored
 * photo name to its video mode through one map. set translates a video value back to a photo name
 * through the reverse map before persisting, while switching directly to the video mode.
 */
package com.huawei.camera2.function.monochrome;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function of function monochrome video modes entry.
 */

public class MonoVideoModesEntryFunction extends FunctionBase {

    private static final String TAG = MonoVideoModesEntryFunction.class.getSimpleName();

    /**
     * The two maps are exact inverses holding two pairs each. Adding a pair to one without the
     * other breaks the round trip between get and set.
     */
    private static final Map<String, String> MONO_PHOTO_TO_VIDEO_MAP = new HashMap<>();
    private static final Map<String, String> MONO_VIDEO_TO_PHOTO_MAP = new HashMap<>();

    static {
        MONO_PHOTO_TO_VIDEO_MAP.put("com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        MONO_PHOTO_TO_VIDEO_MAP.put("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                "com.huawei.camera2.mode.dalledex.DalleDexVideoMode");

        MONO_VIDEO_TO_PHOTO_MAP.put("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        MONO_VIDEO_TO_PHOTO_MAP.put("com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
    }

    /**
     * get turns the persisted photo name into a video mode. For example, a stored
     * DalleDexPhotoMode gives DalleDexVideoMode, while ApertureWhiteBlackMode has no entry and so
     * gives WhiteBlackVideoMode.
     */
    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // Get current MONO mode name
        String photoModeValue = read("persist_on_awhile", "monochrome_extension_name", true, true,
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // If is WHITE_BLACK, we will use WHITE_BLACK_VIDEO mode.

        // If is PRO_WHITE_BLACK, we will use PRO_WHITE_BLACK_VIDEO mode.
        return MONO_PHOTO_TO_VIDEO_MAP.getOrDefault(photoModeValue,
                "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MONO_VIDEO_MODES_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Both video values are added together when isMonoVideoSupport is true; otherwise the set
        // is empty.
        List<String> supportedValues = new ArrayList<>(10);
        if (CameraUtil.isMonoVideoSupport()) {
            supportedValues.add("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
            supportedValues.add("com.huawei.camera2.mode.dalledex.DalleDexVideoMode");
        }
        return new ValueSet().setValues(supportedValues);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The two entries match the two values in getSupportedValueSet, in the same order.
        return new FixedUiElements()
            .add(new UiElement()
                .setValue("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode")
                .setTitleId(R.string.capture_mode_normal)
                .setIconId(R.drawable.monochorme).setViewId(R.id.feature_jaltero_whiteblack))
            .add(new UiElement()
                .setValue("com.huawei.camera2.mode.dalledex.DalleDexVideoMode")
                .setTitleId(R.string.capture_mode_professional2)
                .setIconId(R.drawable.pro).setViewId(R.id.feature_jaltero_pro_whiteblack))
            .setIconId(R.drawable.ic_camera_monochrome_toggle).setDescId(R.string.capture_mode_virtual_black_white)
            .setViewId(R.id.feature_jaltero);
    }

    @Override
    public boolean set(@NonNull String videoModeValue, boolean save, boolean doIt, boolean forLater) {
        if (save) {
            // If is WHITE_BLACK_VIDEO mode, we will record the WHITE_BLACK photo mode.

            // If is PRO_WHITE_BLACK_VIDEO mode, we will record the PRO_WHITE_BLACK photo mode
            String photoModeValue =
                MONO_VIDEO_TO_PHOTO_MAP.getOrDefault(videoModeValue, "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            // The key is the one MonoModesEntryFunction uses. For example, saving
            // DalleDexVideoMode stores DalleDexPhotoMode, so the photo entry then reads the pro
            // mode, and an unknown video value stores WhiteBlackMode.
            persist("persist_on_awhile", "monochrome_extension_name", true, true, photoModeValue);
        }

        if (doIt) {
            // The mode switch uses the video value itself, not the mapped photo name.
            env.setCurrentMode(videoModeValue);
            PreferencesUtil.persistModeGroupState(videoModeValue, env.getContext(), false);
        }
        // The result is true whatever the flags or value.
        return true;
    }
}
