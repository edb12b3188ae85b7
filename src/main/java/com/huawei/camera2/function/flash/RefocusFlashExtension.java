package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extension for flash in refocus mode
 */
public class RefocusFlashExtension extends FlashExtension {
    /**
     * Constructor
     * 
     * @param bundleContext
     *            plugin's bundle context
     * @param functionConfiguration
     *            function's configuration
     */
    public RefocusFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        // Passes false for the shared FlashExtension flag.
        super(bundleContext, functionConfiguration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        // Refocus offers only off and torch, and registers no orientation subscriber.
        return Arrays.asList(FlashMode.off, FlashMode.torch);
    }
}
