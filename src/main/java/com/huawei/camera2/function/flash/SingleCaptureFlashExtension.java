/*
 * Offers the full set of photo flash modes: auto, off, on and torch. It also relays
 * orientation-change events from the Otto bus to the base class, so the shared flash logic can
 * react to device rotation.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extension for flash in single capture mode
 */
public class SingleCaptureFlashExtension extends FlashExtension {
    /**
     * Constructor
     * 
     * @param bundleContext
     *            plugin's bundle context
     * @param functionConfiguration
     *            function's configuration
     */
    public SingleCaptureFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        // The order of this list is the order in which the base class receives the modes.
        // Arrays.asList makes it fixed-size.
        return Arrays.asList(FlashMode.auto, FlashMode.off, FlashMode.on, FlashMode.torch);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        // Without this subscriber, OrientationChanged events posted on the bus would not reach the
        // base class for this extension.
        super.orientationChanged(orientationChanged);
    }
}
