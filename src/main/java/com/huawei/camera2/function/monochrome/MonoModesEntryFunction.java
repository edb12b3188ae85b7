/*
 * Provides the feature entry that picks among monochrome photo modes, using mode class names as
 * values. get reads the persisted choice, falling back to WhiteBlackMode. getSupportedValueSet
 * offers only the modes whose camera characteristic checks pass. set can persist the choice,
 * switch the current mode, or both, and the video entry function reads and writes the same
 * persisted key.
 */
package com.huawei.camera2.function.monochrome;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
import java.util.List;

/**
 * Function of function monochrome modes entry.
 */
public class MonoModesEntryFunction extends FunctionBase {
    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // The value comes from key "monochrome_extension_name" in the "persist_on_awhile" store,
        // the same key that set persists to. WhiteBlackMode is the fallback.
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
        // Each of the four modes counts as supported when either its plain check or its virtual
        // check on these characteristics returns true.
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        boolean isSupportedMono = CameraUtil.isCameraMonoSupported(characteristics)
                || CameraUtil.isCameraVirtualMonoSupported(characteristics);
        boolean isSupportedApertureMono = CameraUtil.isApertureWhiteBlackSupported(characteristics)
                || CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics);
        boolean isSupportedBeautyMono = CameraUtil.isBeautyWhiteBlackSupported(characteristics)
                || CameraUtil.isVirtualBeautyWhiteBlackSupported(characteristics);
        boolean isSupportedProMono = CameraUtil.isCameraMonoProSupported(characteristics)
                || CameraUtil.isCameraVirtualMonoProSupported(characteristics);
        // The 10 is only an initial capacity, since at most four names are added. The order of the
        // adds sets the order of the values. For example, if only the mono and pro checks pass,
        // the list is WhiteBlackMode then DalleDexPhotoMode.
        List<String> supportedValues = new ArrayList<>(10);
        if (isSupportedMono) {
            supportedValues.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        }
        if (isSupportedApertureMono) {
            supportedValues.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
        }
        if (isSupportedBeautyMono) {
            supportedValues.add("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
        }
        if (isSupportedProMono) {
            supportedValues.add("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        }
        // The set is empty when no check passes.
        return new ValueSet().setValues(supportedValues);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // All four entries are listed whatever the device supports, and each value string matches
        // one added in getSupportedValueSet. The aperture title switches to
        // "capture_mode_aperture_new" only when ProductTypeUtil's product check is true and its
        // tablet check is false; otherwise it uses "capture_mode_aperture".
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                        .setTitleId(R.string.capture_mode_normal)
                        .setIconId(R.drawable.monochorme).setViewId(R.id.feature_jaltero_whiteblack))
                .add(new UiElement()
                        .setValue("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode")
                        .setTitleId(ProductTypeUtil.isDocomoProduct() && !ProductTypeUtil.isDocomoTablet() ? ResourceUtil.getStringId(context, "capture_mode_aperture_new") : ResourceUtil.getStringId(context, "capture_mode_aperture"))
                        .setIconId(R.drawable.wide_aperture).setViewId(R.id.feature_jaltero_aperture_whiteblack))
                .add(new UiElement()
                        .setValue("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode")
                        .setTitleId(R.string.capture_mode_portrait)
                        .setIconId(R.drawable.portrait).setViewId(R.id.feature_jaltero_beatury_whiteblack))
                .add(new UiElement()
                        .setValue("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode")
                        .setTitleId(R.string.capture_mode_professional2)
                        .setIconId(R.drawable.pro).setViewId(R.id.feature_jaltero_pro_whiteblack))
                .setIconId(R.drawable.ic_camera_monochrome_toggle).setDescId(R.string.capture_mode_virtual_black_white)
                .setViewId(R.id.feature_jaltero);
    }

    @Override
    public boolean set(@NonNull String value, boolean save, boolean doIt, boolean forLater) {
        // Persisting depends only on save, so a value can be stored without switching modes.
        // forLater is not read.
        if (save) {
            persist("persist_on_awhile", "monochrome_extension_name", true, true, value);
        }

        if (doIt) {
            // Switching depends only on doIt: the value becomes the current mode and is recorded
            // as the mode group state.
            env.setCurrentMode(value);
            PreferencesUtil.persistModeGroupState(value, env.getContext(), false);
        }
        // The result is true for every input, including an unrecognised mode name.
        return true;
    }
}
