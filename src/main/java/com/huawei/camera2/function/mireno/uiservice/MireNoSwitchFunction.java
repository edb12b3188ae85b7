/*
 * Offers an on/off setting, shown in the menu under R.id.feature_voice_capture_switch, whose
 * stored value is kept separately for front and back cameras through MireNoParameter. Setting a
 * value on a front camera first reports a notch-tip action to the UserActionService, and only then
 * stores the value when asked to. Choosing "off" also hides the VOICE_CAPTURE_MODE feature through
 * a conflict entry. The whole function is offered only when CustomConfigurationUtil.isMireNo()
 * holds.
 */
package com.huawei.camera2.function.mireno.uiservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.mireno.parameter.MireNoParameter;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The function to switch voice capture on or off.
 *
 */

public class MireNoSwitchFunction extends FunctionBase {

    @Override
    public UiElementInterface getUiElements(Context context) {
        // The menu is built from exactly two fixed entries whose values match the "on" and "off"
        // strings used by the value set, set and getConflictParams.
        UiElement uiElement= new FixedUiElements()
                .add(new UiElement().setValue("on").setTitleId(2131427973))
                .add(new UiElement().setValue("off").setTitleId(2131427972))
                .setIconId(2130838503)
                .setTitleId(2131427361)
                .setCategoryId(2131427361)
                .setViewId(R.id.feature_voice_capture_switch);

        // The remark is attached only on devices that pass isDocomoProduct; elsewhere the element
        // has no remark.
        if (ProductTypeUtil.isDocomoProduct()) {
            uiElement.setRemarkId(2131427388);
        }
        return uiElement;
    }

    @Override
    public @Nullable ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[] {"on", "off"}));
    }

    @Override
    public @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        // Ignores the conflict parameter and reads the saved value for the current camera facing.
        return MireNoParameter.readValue(env.isFrontCamera());
    }

    @Override
    public boolean set(String value, boolean isToStore, boolean isFromUser, boolean isNeedWaiting) {
        // Facing is checked here from the camera characteristics, while storage below is keyed by
        // env.isFrontCamera().
        if (CameraUtil.isFrontCamera(env.getCharacteristics())) {
            UserActionService.ActionCallback actionService = (UserActionService.ActionCallback) env.getPlatformService().getService(
                    UserActionService.class);
            // Any value other than "on", including null or "off", sends the unset action.
            actionService.onAction("on".equals(value) ? UserActionService.UserAction.ACTION_SET_NOTCH_TIP :
                        UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP, 2);
        }
        // With isToStore false, only the front-camera action above takes effect. The method
        // returns true in every case.
        if (isToStore) {
            MireNoParameter.writeValue(value, env.isFrontCamera());
        }
        return true;
    }

    @Override
    public @Nullable Map<FeatureId, ConflictParamInterface> getConflictParams(String value) {
        // For "on" or any other value, null is returned, meaning no conflicts.
        Map<FeatureId, ConflictParamInterface> ids = null;
        if ("off".equals(value)) {
            ids = new HashMap<>();
            ids.put(FeatureId.VOICE_CAPTURE_MODE, new ConflictParam().hide());
        }
        return ids;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface environment) {
        return CustomConfigurationUtil.isMireNo();
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VOICE_CAPTURE_SWITCH;
    }
}
