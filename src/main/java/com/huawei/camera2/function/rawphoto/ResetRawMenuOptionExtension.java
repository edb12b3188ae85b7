/*
 * On each attach to a mode, reports the raw function's menu value as "off" to the menu
 * configuration service. This happens only when that service also implements
 * MenuConfigurationListener. Otherwise attach does only the base-class work and the stored value
 * is left unchanged.
 */
package com.huawei.camera2.function.rawphoto;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;

import android.content.Context;

public class ResetRawMenuOptionExtension extends FunctionBase {

    public ResetRawMenuOptionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void attach(Mode activeMode) {
        super.attach(activeMode);
        // Skipping the instanceof check would make the cast fail on services that do not implement
        // the listener interface.
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(
                    3,
                    functionConfiguration.getName(),
                    "off");
        }
    }
}
