/*
 * Provides an off/on function whose value is the inverse of a stored cosplay_mute flag. get reads
 * the flag from the persist_forever store and inverts it. set reports the new value to the user
 * action service and, when asked to persist, writes the inverted value back, so the stored flag
 * and the function value always stay opposite.
 */
package com.huawei.camera2.function.arcosplayservice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Arrays;

/**
 * This class is the CosplayMusic function which takes charge of logic management
 * and UI proxy between Plugin and App.<br>
 */

public class ARMusicFunction extends FunctionBase {

    @Override
    public @NonNull FeatureId getFeatureId() {
        return FeatureId.AR_MUSIC;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        FixedUiElements uiElements = new FixedUiElements();
        // Two elements, in the same off-then-on order as the supported value set; each value gets
        // the fixed icon and description ids given here.
        uiElements.add(new UiElement().setValue("off").setIconId(2130837810).setDescId(2131427767))
                .add(new UiElement().setValue("on").setIconId(2130837811).setDescId(2131427757));
        uiElements.setViewId(R.id.feature_armusic);
        return uiElements;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // the stored value is the mute state, the function value is its inverse
        String result = read("persist_forever", "cosplay_mute", "off");
        // With nothing stored, the default 'off' gives 'on'; any stored value other than 'off'
        // gives 'off'.
        result = "off".equals(result) ? "on" : "off";
        return result;
    }

    @Override
    public boolean set(String value, boolean needPersist, boolean notifyUi, boolean fromAppMode) {
        // The user action service is looked up on every call and assumed to be present; the action
        // is sent with the function value even when needPersist is false.
        UserActionService.ActionCallback userActionService =
                (UserActionService.ActionCallback) env.getPlatformService().getService(UserActionService.class);
        userActionService.onAction(UserActionService.UserAction.ACTION_COSPLAY_MUTE_MUSIC, value);
        if (needPersist) {
            // Example: set("on", true, ...) stores cosplay_mute as 'off', which get later reads
            // back as 'on'.
            String result = "off".equals(value) ? "on" : "off";
            persist("persist_forever", "cosplay_mute", result);
        }
        // Returns true for any value, including values outside off and on.
        return true;
    }

}
