/*
 * Offers only off and torch as flash modes in this mode. It also forwards orientation-change
 * events from the Otto event bus to the base class handler.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Flash extension for HDR mode
 */
public class HDRFlashExtension extends FlashExtension {
	/**
	 * Constructor
	 * 
	 * @param bundleContext
	 *            plugin's bundle context
	 * @param functionConfiguration
	 *            function's configuration
	 */
	public HDRFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
		super(bundleContext, functionConfiguration, false);
	}

	@Override
	protected List<FlashMode> getSupportedFlashModes() {
		// Arrays.asList returns a fixed-size list, so callers cannot add modes to it or remove
		// modes from it.
		return Arrays.asList(FlashMode.off, FlashMode.torch);
	}

	@Subscribe
	public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
		super.orientationChanged(orientationChanged);
	}
}
