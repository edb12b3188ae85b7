/*
 * Offers the monochrome photo modes as one selectable feature, each value being a mode class name.
 * get returns the stored mode name, getSupportedValueSet lists the names the current camera's
 * characteristics allow, getUiElements describes all four entries, and set stores a chosen name
 * and can switch to it. The stored entry under "monochrome_extension_name" is also read and
 * written by MonoVideoModesFunction, so a choice made in either function is seen by the other.
 */
package app.jaltero;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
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
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * A function used to choose mono mode.
 */
public final class MonoModesFunction extends FunctionBase {
    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Reads the same section, key and flags that set passes to persist, so it returns the last
        // persisted choice, or WhiteBlackMode when nothing has been stored.
        return read("persist_on_awhile", "monochrome_extension_name", true, true,
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MONO_MODES_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Each support flag below is true if either the physical or the virtual form of the
        // capability is reported.
        SilentCameraCharacteristics characteristics = env.getCharacteristics();

        boolean isCameraMonoSupport = CameraUtil.isCameraMonoSupported(characteristics)
                || CameraUtil.isCameraVirtualMonoSupported(characteristics);
        boolean isApertureWhiteBlackSupport = CameraUtil.isApertureWhiteBlackSupported(characteristics)
                || CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics);
        boolean isBeautyWhiteBlackSupport = CameraUtil.isBeautyWhiteBlackSupported(characteristics)
                || CameraUtil.isVirtualBeautyWhiteBlackSupported(characteristics);
        boolean isCameraMonoProSupport = CameraUtil.isCameraMonoProSupported(characteristics)
                || CameraUtil.isCameraVirtualMonoProSupported(characteristics);

        // The order of the checks fixes the order of the values. If no capability is reported, an
        // empty list is returned, not null.
        ArrayList<String> supportedJalteRoList = new ArrayList<>(10);
        if (isCameraMonoSupport) {
            supportedJalteRoList.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        }
        if (isApertureWhiteBlackSupport) {
            supportedJalteRoList.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
        }
        if (isBeautyWhiteBlackSupport) {
            // This string must match the value of the matching UiElement in getUiElements exactly,
            // spelling included.
            supportedJalteRoList.add("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
        }
        if (isCameraMonoProSupport) {
            supportedJalteRoList.add("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        }
        // For example, a camera reporting only mono and mono-pro support yields [WhiteBlackMode,
        // DalleDexPhotoMode].
        return new ValueSet().setValues(supportedJalteRoList);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Each element's value is one of the strings that getSupportedValueSet can return.
        UiElement whiteBlackMode = new UiElement()
                .setValue("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                .setTitleId(2131886630)
                .setIconId(2131231917)
                .setViewId(2131362354);
        // The title is looked up by resource name at run time, and a product-type check picks
        // "capture_mode_aperture_new" or "capture_mode_aperture".
        UiElement apertureWhiteBlackMode = new UiElement()
                .setValue("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode")
                .setTitleId(ResourceUtil.getStringId(context,
                        ProductTypeUtil.isDocomoProduct() && !ProductTypeUtil.isDocomoTablet()
                                ? "capture_mode_aperture_new" : "capture_mode_aperture"))
                .setIconId(2131232195)
                .setViewId(2131362351);
        UiElement beatuyWhiteBlackMode = new UiElement()
                .setValue("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode")
                .setTitleId(2131886636)
                .setIconId(2131231946)
                .setViewId(2131362352);
        UiElement dalleDexMode = new UiElement()
                .setValue("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode")
                .setTitleId(2131886639)
                .setIconId(2131231949)
                .setViewId(2131362353);

        // All four entries are always added in a fixed order, whatever the camera supports. The
        // group itself gets its own icon, description and view id.
        return new FixedUiElements()
                .add(whiteBlackMode)
                .add(apertureWhiteBlackMode)
                .add(beatuyWhiteBlackMode)
                .add(dalleDexMode)
                .setIconId(2131231557)
                .setDescId(2131886653)
                .setViewId(2131362350);
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needForward, boolean needNotify) {
        if (needPersist) {
            // Writes to the entry that get reads, so the next get returns this value.
            persist("persist_on_awhile", "monochrome_extension_name", true, true, value);
        }
        if (needForward) {
            // Switches the active mode to the chosen name and then records the mode group state
            // for it.
            env.setCurrentMode(value);
            PreferencesUtil.persistModeGroupState(value, env.getContext(), false);
        }
        // Always reports success, whichever flags are set.
        return true;
    }
}
