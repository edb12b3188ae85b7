/*
 * Target tracking variant for modes where tracking must stay off: after the base attach it tells
 * the menu configuration service, through its listener interface, to set both the photo and video
 * tracking names to "off" for camera value 2, and it reports isForConflict as true.
 */
package com.huawei.camera2.function.targettracking;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;

import android.content.Context;

public class TargetTrackingConflictExtension extends TargetTrackingExtension {

    public TargetTrackingConflictExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }
    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                .onConfigurationChanged(2, "target_tracking_extension_photo", "off");
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                .onConfigurationChanged(2, "target_tracking_extension_video", "off");
    }
    @Override
    public boolean isForConflict() {
        return true;
    }
}
