package com.huawei.camera2.function.rallerex;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import android.content.Context;

/**
 * Handler for touch to capture without conflict.
 *
 */
public class RalleRexNormalExtension extends RalleRexExtension {
    /**
     * @param bundleContext bundle context
     * @param functionConfiguration FunctionConfiguration
     */
    public RalleRexNormalExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        // All behaviour comes from the base class; this subclass only answers false to the
        // conflict question.
        super(bundleContext, functionConfiguration);
    }

    /**
     * Returning false enables the full touch and focus wiring in attach and detach.
     */
    @Override
    public boolean isForConflict() {
        return false;
    }
}
