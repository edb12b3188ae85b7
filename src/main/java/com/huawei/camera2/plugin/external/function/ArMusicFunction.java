/*
 * An on/off switch for AR material music whose setting is stored inverted, as a mute flag under
 * COSPLAY_MUSIC_MUTE. get() reads the flag with "off" as the default, so unset storage reports
 * "on". set() always tells the user action service when it takes callbacks, but persists the flag
 * only when withUi is true.
 */
package com.huawei.camera2.plugin.external.function;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Arrays;

public class ArMusicFunction extends FunctionBase {
    private static final String COSPLAY_MUSIC_MUTE = "cosplay_mute";

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AR_MUSIC;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet()
                .setValues(Arrays.asList("off", "on"));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(
                        new UiElement()
                                .setValue("off")
                                .setIconId(R.drawable.btn_volume_off)
                                .setDescId(R.string.cosplay2_desc_Close_material_volume))
                .add(
                        new UiElement()
                                .setValue("on")
                                .setIconId(R.drawable.btn_volume_on)
                                .setDescId(R.string.cosplay2_desc_Open_material_volume))
                .setViewId(R.id.feature_armusic);
    }

    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // The flag and the feature value are opposites: a stored mute of "off" gives "on", and any
        // other stored value gives "off".
        return "off".equals(read("persist_forever", COSPLAY_MUSIC_MUTE, "off")) ? "on" : "off";
    }

    @Override
    public boolean set(@NonNull String newValue, boolean withUi, boolean result, boolean withAnimation) {
        // The action is reported whether or not withUi is set, but only if the service also takes
        // action callbacks.
        UserActionService service = env.getPlatformService().getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) service)
                    .onAction(UserActionService.UserAction.ACTION_COSPLAY_MUTE_MUSIC, newValue);
        }
        if (withUi) {
            // Inverts on write: setting "on" stores a mute of "off", and any other value stores
            // "on". Without a UI change nothing is persisted, so get() keeps its earlier result.
            persist("persist_forever", COSPLAY_MUSIC_MUTE, "off".equals(newValue) ? "on" : "off");
        }
        // Returns true in every case, whether or not a callback ran or a value was stored.
        return true;
    }
}
