/*
 * Exposes the camera's mute setting as an on/off function. get resolves the value from conflict
 * state or from storage, and set pushes the value to SoundUtil and can also store it. Both use the
 * "persist_forever"/"mute_extension" slot, so the value get reads back is whatever set last
 * stored. Availability depends only on the custom configuration.
 */
package com.huawei.camera2.function.mute;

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
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.Arrays;

public class MuteFunction extends FunctionBase {

    private void setMute(boolean mute) {
        SoundUtil.setSettingMute(mute);
    }

    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // Disabled is checked first and forces "on", then restore-default forces "off", so a
        // parameter that is both yields "on". Otherwise the stored value is used, falling back to
        // "off" when nothing is stored.
        return (cpi.isDisabled()) ? "on" : cpi.isRestoreDefault() ? "off" : this.read("persist_forever", "mute_extension", "off");
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MUTE;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue("on"))
                .add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_volume_off)
                .setTitleId(R.string.menu_item_mute)
                .setViewId(R.id.feature_mute);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        return CustomConfigurationUtil.isMuteSupported(fei.getContext());
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface fei) {
        // Device support and availability are the same configuration check here.
        return isAvailable(fei);
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldStore, boolean force, boolean shouldTakePicture) {
        // Only the exact string "on" mutes; any other value, including an unexpected one, unmutes.
        setMute("on".equals(value));
        // Without shouldStore the change reaches sound only, and get keeps returning the earlier
        // stored value.
        if (shouldStore) {
            this.persist("persist_forever", "mute_extension", value);
        }
        // Reports success for every value, since nothing here can fail.
        return true;
    }
}
