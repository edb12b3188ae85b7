package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extension for flash in pro photo mode
 */
public class ProPhotoFlashExtension extends FlashExtension {

    /**
     * ProPhotoFlashExtension Constructor
     *
     * @param bundleContext plugin's bundle context
     * @param functionConfiguration function's configuration
     */
    public ProPhotoFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        // Passes true for the flag, where the other extensions pass false.
        super(bundleContext, functionConfiguration, true);
    }

    /**
     * ProPhotoFlashExtension
     *
     * @param bundleContext plugin's bundle context
     * @param functionConfiguration function's configuration
     * @param isProPhotoMode not used
     */
    public ProPhotoFlashExtension(Context bundleContext, FunctionConfiguration functionConfiguration, boolean isProPhotoMode) {
        // The isProPhotoMode argument is ignored; this overload always passes true, true to the
        // four-argument base constructor.
        super(bundleContext, functionConfiguration, true, true);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        // Pro mode offers off, on and torch, but not auto.
        return Arrays.asList(FlashMode.off, FlashMode.on, FlashMode.torch);
    }

    /**
     * Registered for orientation events so the base handler receives them.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        super.orientationChanged(orientationChanged);
    }
}
