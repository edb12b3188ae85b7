/*
 * Supplies the flash modes for an extension that offers only the soft-flash pair, off and on. The
 * base class does the rest of the work with this list.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extension for flash in video capture mode
 */
public class FrontSoftFlashVideoExtension extends FlashExtension {
    /**
     * FrontSoftFlashVideoExtension
     * 
     * @param bundleContext
     *            context
     * @param functionConfiguration
     *            configuration
     */
    public FrontSoftFlashVideoExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        // The third argument is false here. Its meaning is defined by the base class.
        super(bundleContext, functionConfiguration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        return Arrays.asList(FlashMode.soft_flash_off, FlashMode.soft_flash_on);
    }

    @Override
    protected List<FlashMode> getSuperZoomSupportedFlashModes() {
		// Super zoom gets the same two soft-flash modes, so editing getSupportedFlashModes changes
		// both lists at once.
		return getSupportedFlashModes();
	}
}
