/*
 * Provides a beauty level for AI video from 0 to 10 in whole steps, shown as a range control.
 * attach records whether the camera faces front or back and the current mode, and set passes both
 * to the beauty-level report, so attach has to run before set. get and set use the same
 * "mivovia_level" key in the "persist_on_awhile" scope, so a value that set persists is what get
 * returns next.
 */
package com.huawei.camera2.function.aivideobeauty;

import app.common.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Map;

/**
 * Beauty level function for ai video.
 */
public class MivoViaBeautyFunction extends FunctionBase {

    private static final String TAG = "MivoViaBeautyFunction";

    /**
     * Kept as a string because get returns stored text directly; it matches MIN_BEAUTY_LEVEL.
     */
    private static final String DEFAULT_BEAUTY_LEVEL = "0";
    private static final int MAX_BEAUTY_LEVEL = 10;
    private static final int MIN_BEAUTY_LEVEL = 0;
    private static final int BEAUTY_LEVEL_STEP = 1;

    private int currentCamera;
    private Mode currentMode;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // A front-facing camera maps to CAMERA_FRONT_ID and anything else maps to CAMERA_BACK_ID;
        // the id is used only in the report that set sends.
        currentCamera = CameraUtil.isFrontCamera(env.getCharacteristics())
                ? ConstantValue.CAMERA_FRONT_ID : ConstantValue.CAMERA_BACK_ID;
        currentMode = env.getMode();
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // The level is stored under the "mivovia_level" key in the "persist_on_awhile" scope and
        // defaults to "0" when nothing is stored.
        return read("persist_on_awhile", "mivovia_level", DEFAULT_BEAUTY_LEVEL);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AI_VIDEO_BEAUTY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // These bounds of 0 and 10, with the step of 1 in getUiElements, give eleven selectable
        // levels.
        return new ValueSet().setMinValue(MIN_BEAUTY_LEVEL).setMaxValue(MAX_BEAUTY_LEVEL);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement()
                .setStep(BEAUTY_LEVEL_STEP)
                .setTitleId(R.string.pref_camera_beauty_level_title)
                .setIconId(R.drawable.btn_camera_beauty)
                .setActiveIconId(R.drawable.btn_camera_beauty)
                .setViewId(R.id.feature_beauty_level);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return true;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return null;
    }

    @Override
    public boolean set(@NonNull String value, boolean persist, boolean sync, boolean force) {
        try {
            // The value is parsed as a float and truncated, so "7.6" reports level 7; a
            // non-numeric string throws here, before anything is persisted or reported.
            int level = Float.valueOf(value).intValue();
            if (persist) {
                // The raw string is stored, not the truncated level, so "7.6" is what get returns
                // later.
                persist("persist_on_awhile", "mivovia_level", value);
            }
            ReporterWrap.atBeautyLevelChanged(currentMode.getModeName(),
                    "smooth", String.valueOf(level), currentCamera);
            return true;
        } catch (NumberFormatException ex) {
            // A parse failure returns false and leaves the stored level unchanged.
            LogHelper.logException(ex, LogHelper.newBuilder(" float parse exception "), "MivoViaBeautyFunction");
            return false;
        }
    }

    @NonNull
    private String getPersistKey(ModeType modeType) {
        return "mivovia_beauty_extension";
    }
}
