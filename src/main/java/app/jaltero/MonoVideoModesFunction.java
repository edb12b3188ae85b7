/*
 * Offers the monochrome video modes, storing the choice under the same entry as MonoModesFunction
 * but always as a photo mode name. get maps the stored photo name to its video name, and set maps
 * a video name back to a photo name before storing it. For example, a stored DalleDexPhotoMode
 * reads back as DalleDexVideoMode, and a stored ApertureWhiteBlackMode has no mapping, so it reads
 * back as WhiteBlackVideoMode.
 */
package app.jaltero;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * A function used to choose mono video mode.
 */
public final class MonoVideoModesFunction extends FunctionBase {
    /**
     * The two maps are raw and are inverses of each other. They are filled once in the static
     * block, and lookups return Object, so callers cast the result to String.
     */
    private static final HashMap photoToVideoMode = new HashMap();
    private static final HashMap videoToPhotoMode = new HashMap();

    static {
        photoToVideoMode.put("com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        photoToVideoMode.put("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                "com.huawei.camera2.mode.dalledex.DalleDexVideoMode");

        videoToPhotoMode.put("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        videoToPhotoMode.put("com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        String photoModeName = read("persist_on_awhile", "monochrome_extension_name", true, true,
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // Any stored name with no video counterpart falls back to WhiteBlackVideoMode.
        Object videoModeName = photoToVideoMode.getOrDefault(photoModeName,
                "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        return (String) videoModeName;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MONO_VIDEO_MODES_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        ArrayList<String> supportedJalteRoList = new ArrayList<>(10);
        // Support comes from one global check, not from the camera's characteristics, so either
        // both video modes are listed or none are.
        if (CameraUtil.isMonoVideoSupport()) {
            supportedJalteRoList.add("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
            supportedJalteRoList.add("com.huawei.camera2.mode.dalledex.DalleDexVideoMode");
        }

        return new ValueSet().setValues(supportedJalteRoList);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Uses the same title, icon and view ids as the matching photo entries in
        // MonoModesFunction.
        UiElement whiteBlackMode = new UiElement()
                .setValue("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode")
                .setTitleId(2131886630)
                .setIconId(2131231917)
                .setViewId(2131362354);

        UiElement dalleDexMode = new UiElement()
                .setValue("com.huawei.camera2.mode.dalledex.DalleDexVideoMode")
                .setTitleId(2131886639)
                .setIconId(2131231949)
                .setViewId(2131362353);

        // The group icon, description and view ids are the same as those of the photo mode group.
        return new FixedUiElements()
                .add(whiteBlackMode)
                .add(dalleDexMode)
                .setIconId(2131231557)
                .setDescId(2131886653)
                .setViewId(2131362350);
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needForward, boolean needNotify) {
        if (needPersist) {
            // For example, DalleDexVideoMode is stored as DalleDexPhotoMode, and any unmapped
            // value is stored as WhiteBlackMode, so the photo function reads a photo mode it can
            // list.
            persist("persist_on_awhile", "monochrome_extension_name", true, true,
                    (String) videoToPhotoMode.getOrDefault(value, "com.huawei.camera2.mode.whiteblack.WhiteBlackMode"));
        }
        if (needForward) {
            // The active mode is set to the video name itself, without mapping.
            env.setCurrentMode(value);
            PreferencesUtil.persistModeGroupState(value, env.getContext(), false);
        }
        return true;
    }
}
