/*
 * Exposes the AR music switch as a two-value on/off feature, but stores its state inverted as a
 * cosplay mute flag in the forever scope. get turns the stored mute flag into the music value, and
 * set reports the user action and, when forced, writes the inverted flag back. The two methods
 * must stay mirror images of each other. The UI offers one element per value, and both are tied to
 * the same view id.
 */
package ar.syvitro;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import android.content.Context;

import androidx.annotation.NonNull;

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
import java.util.List;

/**
 * AR Music function, cosplay mute
 */
public class ArMusicFunction extends FunctionBase {
    private static final String VALUE_OFF = "off";
    private static final String VALUE_ON = "on";

    private static final String PERSIST_SCOPE = "persist_forever";
    private static final String PERSIST_KEY_COSPLAY_MUTE = "cosplay_mute";

    /**
     * Only these two strings are meaningful: get treats any stored flag other than "off" as muted,
     * and set treats any value other than "off" as music on.
     */
    private static final List<String> SUPPORTEED_VALUES = Arrays.asList(VALUE_OFF, VALUE_ON);

    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // A disabled feature always reads as music off, whatever flag is stored.
        if (cpi.isDisabled()) {
            return VALUE_OFF;
        }

        // The persisted value stores the mute state, so "off" means music is on
        String muteMusicOff = read(PERSIST_SCOPE, PERSIST_KEY_COSPLAY_MUTE, VALUE_OFF);
        // Example: with nothing stored, the default "off" (not muted) makes get return "on"; a
        // stored "on" makes it return "off".
        return VALUE_OFF.equals(muteMusicOff) ? VALUE_ON : VALUE_OFF;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.AR_MUSIC;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(SUPPORTEED_VALUES);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return ModeRequestHelper.setTreasureBoxText(context, R.string.btn_ar_syvitro_remark, new FixedUiElements()
                .add(new UiElement().setValue(VALUE_OFF).setIconId(R.drawable.ic_button_ar_syvitro_off)
                        .setDescId(R.string.btn_ar_syvitro_off))
                .add(new UiElement().setValue(VALUE_ON).setIconId(R.drawable.ic_button_ar_syvitro_on)
                        .setDescId(R.string.btn_ar_syvitro_on))
                .setViewId(R.id.mode_item_ar_syvitro));
    }

    @Override
    public boolean set(@NonNull String value, boolean force, boolean closeOnUnavailable, boolean effectOnly) {
        UserActionService userActionService = this.env.getPlatformService().getService(UserActionService.class);
        // The action is reported only when the platform's user action service also implements
        // ActionCallback, and the raw music value is passed rather than the mute flag.
        if (userActionService instanceof UserActionService.ActionCallback) {
            UserActionService.ActionCallback actionCallback = (UserActionService.ActionCallback) userActionService;
            actionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_MUTE_MUSIC, value);
        }

        // Without force the change is reported but not stored, so a later get still returns the
        // old state. Example: value "off" stores mute "on", and get then returns "off".
        if (force) {
            String muteMusicOn = VALUE_OFF.equals(value) ? VALUE_ON : VALUE_OFF;
            persist(PERSIST_SCOPE, PERSIST_KEY_COSPLAY_MUTE, muteMusicOn);
        }
        return true;
    }
}
