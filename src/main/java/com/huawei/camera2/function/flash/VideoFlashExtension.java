/*
 * Limits the flash to off and torch, the two modes offered for video capture. It also passes
 * orientation changes from the Otto bus to the base class through a subscriber method.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extension for flash in video capture mode
 */
public class VideoFlashExtension extends FlashExtension {
    /**
     * Constructor
     * 
     * @param bundleContext
     *            plugin's bundle context
     * @param functionConfiguration
     *            function's configuration
     */
    public VideoFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        // Only off and torch are listed, so no auto or single-shot flash mode is offered in this
        // mode.
        return Arrays.asList(FlashMode.off, FlashMode.torch);
    }

    /**
     * Relays each OrientationChanged event delivered by Otto to the base class handler.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        super.orientationChanged(orientationChanged);
    }
}
