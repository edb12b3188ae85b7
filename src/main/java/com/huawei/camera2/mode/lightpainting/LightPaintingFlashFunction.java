/*
 * Defines the light painting flash setting, exposed as a feature with five string values: "off",
 * "manual", "five", "ten" and "fifteen". getUiElements builds one UI element per value.
 * getSupportedValueSet lists the same values in the same order. The feature is offered only for a
 * non-front camera that reports a flash unit. Reads and writes go through the base class's
 * "persist_on_awhile" storage under "light_painting_flash_extension", with "off" as the default.
 */
package com.huawei.camera2.mode.lightpainting;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.Arrays;

/**
 * Light painting flash Function
 *
 */
public class LightPaintingFlashFunction extends FunctionBase {

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.LP_FLASH;
    }

    /**
     * The values "five", "ten" and "fifteen" get titles built at run time by inserting 5, 10 or 15
     * into a localized string, then adjusting it to the locale's text direction. The other values
     * use fixed title resources. The value strings here must match getSupportedValueSet.
     */
    @Override
    public UiElementInterface getUiElements(Context context) {
        UiElementInterface featureUi = new FixedUiElements()
                .add(new UiElement().setValue("off").setIconId(2130837746)
                        .setTitleId(2131427927).setDescId(2131427477)
                        .setViewId(R.id.feature_lp_flash_off))
                .add(new UiElement().setValue("manual").setIconId(2130837750)
                        .setTitleId(2131427926).setDescId(2131427476)
                        .setViewId(R.id.feature_lp_flash_manual))
                .add(new UiElement().setValue("five").setIconId(2130837749)
                        .setTitleString(
                                LocalizeUtil.getStringInLocalDirection(
                                        LocalizeUtil.getLocalizeString(
                                                context.getString(2131427925),
                                                5)))
                        .setDescId(2131427475)
                        .setViewId(R.id.feature_lp_flash_five))
                .add(new UiElement().setValue("ten").setIconId(2130837747)
                        .setTitleString(
                                LocalizeUtil.getStringInLocalDirection(
                                        LocalizeUtil.getLocalizeString(
                                                context.getString(2131427928),
                                                10)))
                        .setDescId(2131427478)
                        .setViewId(R.id.feature_lp_flash_ten))
                .add(new UiElement().setValue("fifteen").setIconId(2130837748)
                        .setTitleString(
                                LocalizeUtil.getStringInLocalDirection(
                                        LocalizeUtil.getLocalizeString(
                                                context.getString(2131427928),
                                                15)))
                        .setDescId(2131427474)
                        .setViewId(R.id.feature_lp_flash_fifteen))
                .setViewId(R.id.feature_lp_flash);

        return featureUi;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Same values and order as getUiElements. These strings are what get() returns and set()
        // persists.
        return new ValueSet().setValues(Arrays.asList("off", "manual", "five", "ten", "fifteen"));
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface params) {
        SilentCameraCharacteristics characteristics = params.getCharacteristics();
        // Both conditions must hold: the camera is not front-facing and its characteristics report
        // a flash as available.
        return (!CameraUtil.isFrontCamera(characteristics)
                && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // A disabled or restore-default request always yields "off", whatever was stored.
        // Otherwise the persisted value is returned, or "off" if nothing is stored.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "off";
        }
        return read("persist_on_awhile", "light_painting_flash_extension", true, true, "off");
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // The value is written only when persist is true. The method returns true in every case,
        // and fromUser and fromAttach are not used.
        if (persist) {
            persist("persist_on_awhile", "light_painting_flash_extension", true, true, value);
        }
        return true;
    }
}
