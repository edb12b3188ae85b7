/*
 * Reuses the setting entry's behaviour under the box feature id. It differs only in its UI
 * element, whose text ModeRequestHelper.setTreasureBoxText sets from the app menu string.
 */
package app.callerio;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.ModeRequestHelper;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

public final class SettingEntryBoxFunction extends SettingEntryFunction {
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.SETTING_ENTRY_BOX;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Uses the same icon, description and view id as the parent's element; only the helper
        // call below changes it.
        UiElement uiElement = new UiElement().setValue("on").setIconId(R.drawable.ic_menu_setting).setDescId(R.string.app_menu).setViewId(R.id.menu_setting);
        return ModeRequestHelper.setTreasureBoxText(context, R.string.app_menu, uiElement);
    }
}
