/*
 * Front soft-flash variant offering the three soft modes in the order auto, off, on, so
 * soft_flash_auto is the default, and it keeps that same list during super zoom instead of off and
 * torch.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Function for controlling the soft flash on the front camera.
 */
public class FrontSoftFlashPhotoExtension extends FlashExtension {

	public FrontSoftFlashPhotoExtension(Context ctx, FunctionConfiguration configuration) {
		super(ctx, configuration, false);
	}

	@Override
	protected List<FlashMode> getSupportedFlashModes() {
		return Arrays.asList(FlashMode.soft_flash_auto, FlashMode.soft_flash_off, FlashMode.soft_flash_on);
	}

	@Override
	protected List<FlashMode> getSuperZoomSupportedFlashModes() {
		return getSupportedFlashModes();
	}

}
