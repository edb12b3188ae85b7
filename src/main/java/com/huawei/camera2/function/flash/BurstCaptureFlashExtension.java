/*
 * Flash for burst capture offering only off and torch. On attach it carries over the persisted
 * single-capture flash choice when that choice is torch, and falls back to off for any other
 * stored value.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.PreferencesUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class BurstCaptureFlashExtension extends FlashExtension {
    public BurstCaptureFlashExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        return Arrays.asList(FlashMode.off, FlashMode.torch);
    }

    @Override
    public void attach(Mode mode) {
        // super.attach runs first, so the flash mode set below overrides whatever the base attach
        // set up.
        super.attach(mode);

        // get the last single flash mode
        String lastFlashMode = PreferencesUtil.readString("persist_forever",
            "single_capture_flash_extension",
            2,
            63,
            FlashMode.off.toString());
        // A stored "auto" or "on" becomes off, because burst supports only off and torch; the
        // comparison uses the enum's toString form.
        if (lastFlashMode.equals(FlashMode.torch.toString())) {
            this.setFlashMode(FlashMode.torch);
        } else {
            this.setFlashMode(FlashMode.off);
        }
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }
}
