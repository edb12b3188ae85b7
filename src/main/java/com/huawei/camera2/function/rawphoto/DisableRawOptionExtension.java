/*
 * Shows the raw-image setting as a disabled "off" toggle in modes that do not allow raw output.
 * init builds the toggle configuration, prepareFunctionUi fills in its icon, title and "not
 * supported" remark, and attach disables it and forces the value off. Because attach reads the
 * configuration built in init, init must run first. If it has not, attach only logs.
 */
package com.huawei.camera2.function.rawphoto;

import com.bumptech.glide.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;

import android.content.Context;

public class DisableRawOptionExtension extends FunctionBase {
    private static final String TAG = DisableRawOptionExtension.class.getSimpleName();

    public DisableRawOptionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The configuration created here is the one that attach and prepareFunctionUi later
        // change.
        optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void attach(Mode activeMode) {
        super.attach(activeMode);
        disableRawStoreOption();
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        updateOptionConfiguration();
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder optionConfig = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.RAW.ordinal())
                .defaultValue("off");
        return optionConfig.describedToggle(Location.SETTINGS_MENU);
    }

    private void updateOptionConfiguration() {
        // The remark uses the "not supported" text, so users can tell why the toggle cannot be
        // changed.
        optionConfiguration.setIcon(pluginContext.getDrawable(R.drawable.ic_camera_setting_raw));
        optionConfiguration.setTitle(pluginContext.getString(R.string.raw_image));
        optionConfiguration.setRemark(pluginContext.getString(R.string.raw_image_not_support));
    }

    private void disableRawStoreOption() {
        Log.d(TAG, "disableRawStoreOption");
        if (optionConfiguration != null) {
            // Disables the toggle first and then sets its value to "off". The final update call
            // applies both changes together.
            optionConfiguration.setEnable(false, true);
            optionConfiguration.setValue("off", false);
            optionConfiguration.update();
        }
    }
}
