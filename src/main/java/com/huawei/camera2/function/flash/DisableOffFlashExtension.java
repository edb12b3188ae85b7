/*
 * Flash extension whose only supported mode is off, so the flash option offers no other choice; it
 * also forwards orientation-change events to the base handler.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

import android.content.Context;

public class DisableOffFlashExtension extends FlashExtension {
    public DisableOffFlashExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        // Collections.singletonList returns an immutable one-element list.
        return Collections.singletonList(FlashMode.off);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }
}
