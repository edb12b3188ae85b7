/*
 * Shows the mute entry in the settings menu for modes where muting is forced. It appears as a
 * described toggle with a remark and a default of "on". attach turns setting mute on and locks the
 * toggle at "on". detach turns setting mute off again.
 */
package com.huawei.camera2.function.mute;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;

import android.content.Context;

public class DisableMuteExtension extends FunctionBase {

    /**
     * Constructor.
     * @param context function context
     * @param configuration function configuration
     */
    public DisableMuteExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Null characteristics make the function unavailable; otherwise availability depends only
        // on the custom configuration and not on the camera.
        if (characteristics == null) {
            return false;
        }
        return CustomConfigurationUtil.isMuteSupported(context);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Rebuilt each time the function UI is prepared, replacing any earlier configuration.
        optionConfiguration = initOptionConfiguration();
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.MUTE.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_sound))
                .title(pluginContext.getString(R.string.menu_item_mute))
                .remark(pluginContext.getString(R.string.menu_remark_mute_disable))
                .defaultValue("on");
        // describedToggle is used, unlike MuteExtension's plain toggle, so the remark explaining
        // the disabled state is shown.
        return builder.describedToggle(Location.SETTINGS_MENU);
    }

    private void disableMuteOption() {
        Log.d("DisableMuteExtension", "disableRawStoreOption");
        // Skips the change if the UI has not been prepared yet, because no configuration exists
        // then.
        if (optionConfiguration != null) {
            optionConfiguration.setEnable(false, true);
            optionConfiguration.setValue("on", false);
            optionConfiguration.updateSelection(true);
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Sound is muted before the toggle is locked, so muting does not depend on an option
        // configuration existing.
        SoundUtil.setSettingMute(true);
        disableMuteOption();
    }

    @Override
    public void detach() {
        super.detach();
        // Unmutes without checking the regular mute toggle's value, so the regular extension's
        // attach has to reapply the user's choice.
        SoundUtil.setSettingMute(false);
    }

}
