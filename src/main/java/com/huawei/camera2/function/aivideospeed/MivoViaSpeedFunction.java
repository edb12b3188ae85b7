/*
 * Offers five fixed AI video speed multipliers, from "0.33" to "3", as a labelled choice list.
 * getSupportedValueSet and getUiElements list the same five strings in the same order, so adding a
 * speed means changing both. get returns the string stored under "mivovia_speed". set passes a
 * chosen value to the mode's shutter button animation and can also store it for get.
 */
package com.huawei.camera2.function.aivideospeed;

import app.common.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.element.drawable.mode.MivoViaDrawable;

import java.util.Arrays;

public class MivoViaSpeedFunction extends FunctionBase {
    private static final String TAG = MivoViaSpeedFunction.class.getSimpleName();
    /**
     * Values are strings that set parses with Float.valueOf, so "0.33" becomes an animation speed
     * of 0.33 and "2" becomes 2.0.
     */
    private static final String SPEED_SUPER_SLOW = "0.33";
    private static final String SPEED_SLOW = "0.5";
    private static final String SPEED_NORMAL = "1.0";
    private static final String SPEED_FAST = "2";
    private static final String SPEED_SUPER_FAST = "3";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Speeds share the "persist_on_awhile" scope with the beauty level under the
        // "mivovia_speed" key, defaulting to normal speed "1.0".
        return read("persist_on_awhile", "mivovia_speed", SPEED_NORMAL);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AI_VIDEO_SPEED;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // set does not check that a value is in this list; whatever string arrives is stored when
        // persist is true.
        return new ValueSet().setValues(Arrays.asList(SPEED_SUPER_SLOW, SPEED_SLOW, SPEED_NORMAL, SPEED_FAST, SPEED_SUPER_FAST));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue(SPEED_SUPER_SLOW).setTitleId(R.string.mivovia_speed_super_slow))
                .add(new UiElement().setValue(SPEED_SLOW).setTitleId(R.string.mivovia_speed_slow))
                .add(new UiElement().setValue(SPEED_NORMAL).setTitleId(R.string.mivovia_speed_normal))
                .add(new UiElement().setValue(SPEED_FAST).setTitleId(R.string.mivovia_speed_fast))
                .add(new UiElement().setValue(SPEED_SUPER_FAST).setTitleId(R.string.mivovia_speed_super_fast))
                .setIconId(R.drawable.ic_camera_speed_adjustment)
                .setViewId(R.id.feature_aivideospeed);
    }

    /**
     * persist decides only whether the value is stored; sync and force are not read.
     */
    @Override
    public boolean set(@NonNull String value, boolean persist, boolean sync, boolean force) {
        try {
            ModeConfiguration.ShutterButtonAnimatable animatable = env.getModeConfiguration().getShutterButtonDrawable();
            // Only an MivoViaDrawable shutter button has its animation speed changed; for any
            // other drawable the value is still persisted.
            if (animatable != null && animatable instanceof MivoViaDrawable) {
                ((MivoViaDrawable) animatable).setAnimateSpeed(Float.valueOf(value));
            }
            // Float.valueOf runs only inside the drawable branch above, so with another drawable a
            // non-numeric value is not rejected: it is persisted and true is returned.
            if (persist) {
                persist("persist_on_awhile", "mivovia_speed", value);
            }
            return true;
        } catch (NumberFormatException ex) {
            // A failed parse skips persisting, so the previous speed stays stored and false is
            // returned.
            LogHelper.logException(ex, LogHelper.newBuilder(" float parse exception "), "MivoViaSpeedFunction");
            return false;
        }
    }
}
