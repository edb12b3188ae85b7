package com.huawei.camera2.function.keyevent;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import java.util.List;

import android.content.Context;

/**
 * Photo volume key extension.
 */
public class PhotoVolumeKeyExtension extends VolumeKeyExtension {

    /**
     * Constructs photo volume key extension.
     *
     * @param bundleContext  the bundle context
     * @param functionConfiguration the function configuration
     */
    public PhotoVolumeKeyExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    /**
     * Passes an explicit list of options the volume keys can perform on to the base class.
     */
    public PhotoVolumeKeyExtension(Context bundleContext, FunctionConfiguration functionConfiguration, List<String> supportedOptions) {
        super(bundleContext, functionConfiguration, supportedOptions);
    }
}
