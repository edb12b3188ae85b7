/*
 * Merges the separate raw and super-resolution switches into one three-way photo choice: raw,
 * super or normal. getSupportedValueSet decides which of the three to offer from back-camera
 * support and the current mode. set records the choice in the shared CameraResolutionUtil type,
 * turns it into on/off values for the RAW and SUPER_RESOLUTION features through the UI service,
 * and optionally persists it. get reads the persisted choice and also caches a size from the
 * conflict parameter. getUiElements uses that cached size for its titles, so it shows sized titles
 * only after get has received a size.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.ModeRequestHelper;

import com.huawei.camera.controller.ZoomTypeAdapter;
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
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RawAndResolution Function. <br>
 * User can use this function to changed photo resolution. <br>
 * This class provide UI service and config service for RawAndResolution function.
 */
public class CompositionRawAndResolutionFunction extends FunctionBase {
    /**
     * normal resolution.
     */
    public static final String VALUE_NORMAL_RESOLUTION = "normal";
    /**
     * super resolution.
     */
    public static final String VALUE_SUPER_RESOLUTION = "super";
    /**
     * raw resolution.
     */
    public static final String VALUE_RAW = "raw";
    /**
     * no super resolution.
     */
    public static final String NO_SUPER_RESOLUTION = "no";
    private static final String TAG = CompositionRawAndResolutionFunction.class.getSimpleName();
    /**
     * Only get changes this. Null means no size is known, or the conflict info was "no", and
     * getUiElements then falls back to titles without a size.
     */
    private String superResolutionSize = null;

    @Override
    public void attach(@NonNull final FunctionEnvironmentInterface environment) {
        super.attach(environment);
    }

    @Override
    public void detach(final boolean isFirstDeactivation) {
        // Resetting the shared type to an empty string means the next set call never matches it as
        // "same type", so the chosen value is applied again after reattaching.
        CameraResolutionUtil.setRawAndResolutionType("");
        super.detach(isFirstDeactivation);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.COMPOSITION_RAW_RESOLUTION;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Raw is offered only when the back camera supports raw and the mode is not the DalleDex
        // photo mode. The list order raw, super, normal is the order of the choices.
        if (CameraUtil.isRawSupport(CameraUtil.getBackCameraCharacteristics()) && !("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(env.getModeName()))) {
            return new ValueSet().setValues(Arrays.asList(VALUE_RAW, VALUE_SUPER_RESOLUTION, VALUE_NORMAL_RESOLUTION));
        } else if (CameraMtkUtil.isHideSuperResolution(CameraUtil.getBackCameraCharacteristics())) {
            return new ValueSet().setValues(Arrays.asList(VALUE_NORMAL_RESOLUTION));
        } else {
            return new ValueSet().setValues(Arrays.asList(VALUE_SUPER_RESOLUTION, VALUE_NORMAL_RESOLUTION));
        }
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needChangeUi, boolean needResetZoom) {
        // The early return happens only when needChangeUi is true and the value equals the stored
        // type. With needChangeUi false the features are always pushed again, even for an
        // unchanged value.
        if (!needChangeUi || !CameraResolutionUtil.getRawAndResolutionType().equals(value)) {
            CameraResolutionUtil.setRawAndResolutionType(value);
        } else {
            ZoomTypeAdapter.logConcatenated("same resolution type: ", value, TAG);
            return true;
        }
        switch (value) {
            case VALUE_RAW:
                env.getUiService().setFeatureValue(FeatureId.RAW, "on", needPersist, needChangeUi);
                // With raw on, super resolution stays on unless the raw size cannot be wider than
                // the capture size (new resolution arch) or the camera has a special raw size (old
                // arch).
                if ((ReadJsonUtils.getIsNewResolutionArch() && !DevicePhotoResolutionSupports.isRawWiderThanCapture(env.getContext(), env.getCharacteristics(), env.getModeName()))
                        || (!ReadJsonUtils.getIsNewResolutionArch() && CameraUtilHelper.isSpecialRawSize(CameraUtil.getBackCameraCharacteristics()))) {
                    env.getUiService().setFeatureValue(FeatureId.SUPER_RESOLUTION, "off", needPersist, needChangeUi);
                } else {
                    env.getUiService().setFeatureValue(FeatureId.SUPER_RESOLUTION, "on", needPersist, needChangeUi);
                }
                break;
            case VALUE_SUPER_RESOLUTION:
                env.getUiService().setFeatureValue(FeatureId.RAW, "off", needPersist, needChangeUi);
                env.getUiService().setFeatureValue(FeatureId.SUPER_RESOLUTION, "on", needPersist, needChangeUi);
                break;
            case VALUE_NORMAL_RESOLUTION:
                env.getUiService().setFeatureValue(FeatureId.RAW, "off", needPersist, needChangeUi);
                env.getUiService().setFeatureValue(FeatureId.SUPER_RESOLUTION, "off", needPersist, needChangeUi);
                break;
            // An unknown value is still stored as the type and persisted, but it changes neither
            // feature.
            default:
                break;
        }
        // In DalleDex photo mode, persisting any non-raw choice also writes the raw status off.
        if (needPersist && !VALUE_RAW.equals(value) && "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(env.getModeName())) {
            PreferencesUtil.writeRawStatus("off");
        }
        if (needPersist) {
            // get reads from this same store and key, with normal as its default.
            persist("persist_forever", "composition_raw_resolution", false, true, value);
        }
        return true;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A null specialInfo keeps the previously cached size. "no" clears it, and any other value
        // is converted by SizeUtil.getPhotoFileSize.
        if (conflictParam.specialInfo() != null) {
            superResolutionSize = NO_SUPER_RESOLUTION.equals(conflictParam.specialInfo()) ? null : SizeUtil.getPhotoFileSize(conflictParam.specialInfo());
        }
        // A disabled or restore-default request always yields normal and ignores the persisted
        // choice.
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return VALUE_NORMAL_RESOLUTION;
        }
        return read("persist_forever", "composition_raw_resolution", false, true, VALUE_NORMAL_RESOLUTION);
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Only SUPER_RESOLUTION is put in the map. For normal its entry is a restore-default
        // parameter; for raw or super the entry is null.
        Map<FeatureId, ConflictParamInterface> result = new HashMap<>(30);
        ConflictParam conflictParam = null;
        if (VALUE_NORMAL_RESOLUTION.equals(value)) {
            conflictParam = new ConflictParam().restoreDefault();
        }
        result.put(FeatureId.SUPER_RESOLUTION, conflictParam);
        return result;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        String rawDescription = null;
        // Raw title: with no size it uses the JPEG+raw string, and for a special raw size the
        // plain raw string. Otherwise it uses a localized string with the parsed size, which is
        // replaced by the plain raw string under the new arch when raw is not wider than capture.
        if (superResolutionSize == null) {
            rawDescription = env.getContext().getString(R.string.resolution_decription_jpeg_raw);
        } else if (CameraUtilHelper.isSpecialRawSize(CameraUtil.getBackCameraCharacteristics())) {
            rawDescription = env.getContext().getString(R.string.resolution_decription_raw);
        } else {
            rawDescription = LocalizeUtil.getLocalizeString(env.getContext().getString(R.string.resolution_descrption_raw), SecurityUtil.parseInt(superResolutionSize));
            // Support New Resolution
            if (ReadJsonUtils.getIsNewResolutionArch()
                    && !DevicePhotoResolutionSupports.isRawWiderThanCapture(env.getContext(), env.getCharacteristics(), env.getModeName())) {
                rawDescription = env.getContext().getString(R.string.resolution_decription_raw);
            }
        }

        // Builds three fixed elements in the order raw, super, normal. The super title includes
        // the size only when one is cached.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.treasure_box_raw_resolution,
                new FixedUiElements().add(new UiElement().setValue(VALUE_RAW)
                        .setIconId(R.drawable.ic_resolution_raw_select)
                        .setDescriptionString(env.getContext().getString(R.string.resolution_description_raw))
                        .setTitleString(rawDescription)
                        .setTreasureBoxTitleString(env.getContext().getString(R.string.resolution_description_raw)))
                        .add(new UiElement().setValue(VALUE_SUPER_RESOLUTION)
                        .setIconId(R.drawable.ic_resolution_24m_selector)
                        .setDescriptionString(env.getContext().getString(R.string.resolution_select_descr_super))
                        .setTitleString(superResolutionSize == null ? env.getContext().getString(R.string.resolution_select_descr_super)
                                : LocalizeUtil.getLocalizeString(env.getContext().getString(R.string.resolution_des_super),
                                        SecurityUtil.parseInt(superResolutionSize)))
                        .setTreasureBoxTitleString(env.getContext().getString(R.string.resolution_select_descr_super)))
                        .add(new UiElement().setValue(VALUE_NORMAL_RESOLUTION)
                        .setIconId(R.drawable.ic_resolution_normal_selector)
                        .setDescriptionString(env.getContext().getString(R.string.resolution_descripton_default))
                        .setTitleString(env.getContext().getString(R.string.resolution_tilte_default))
                        .setTreasureBoxTitleString(env.getContext().getString(R.string.resolution_descripton_default)))
                        .setViewId(R.id.resolution_process_view));
    }
}
