package com.huawei.camera2.function.rallerex;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import android.content.Context;

/**
 * Handler for touch to capture with conflict.
 *
 */
public class RalleRexConflictExtension extends RalleRexExtension {
    /**
     * @param bundleContext bundle context
     * @param functionConfiguration FunctionConfiguration
     */
    public RalleRexConflictExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        // All behaviour comes from the base class; this subclass only answers true to the conflict
        // question.
        super(bundleContext, functionConfiguration);
    }

    /**
     * Returning true makes attach and detach skip touch and focus wiring, and makes
     * getConfiguration return only the function configuration.
     */
    @Override
    public boolean isForConflict() {
        return true;
    }
}
