/*
 * Provides an entry that is always available, whose only value is "on" and which opens the
 * settings menu when the user selects it. set reads env, the environment held by FunctionBase, to
 * reach the UI service. Subclasses may replace the feature id and the UI element, while get, the
 * value set, availability and set are final and shared.
 */
package app.callerio;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Collections;

public class SettingEntryFunction extends FunctionBase {
    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface param) {
        return "on";
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SETTING_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("on"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue("on").setIconId(R.drawable.ic_menu_setting).setDescId(R.string.app_menu).setViewId(R.id.menu_setting);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return true;
    }

    @Override
    public final boolean set(@NonNull String value, boolean immediate, boolean fromUser, boolean cancel) {
        // Calls not made by the user are ignored and return false, so the settings menu opens only
        // on a user action.
        if (!fromUser) {
            return false;
        }
        env.getUiService().showSettingMenu();
        return true;
    }
}
