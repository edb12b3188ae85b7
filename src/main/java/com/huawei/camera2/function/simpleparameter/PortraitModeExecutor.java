/*
 * Switches a mode into portrait processing by setting the dual-sensor mode to 3 and the portrait
 * mode to 1 on both the preview and capture flows, then issuing a preview capture. It is always
 * available and keeps no state; every other lifecycle method is empty and it supplies no option
 * configuration.
 */
package com.huawei.camera2.function.simpleparameter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2ex.CaptureRequestEx;

public class PortraitModeExecutor implements FunctionExecutor {
    private static final String TAG = PortraitModeExecutor.class.getSimpleName();

    public PortraitModeExecutor() {

    }

    @Override
    public void apply(@NonNull Mode mode) {
        // The begin and end log calls bracket the parameter writes and the preview capture.
        Log log = Log.begin(TAG, "apply HUAWEI_DUAL_SENSOR_MODE & HUAWEI_PORTRAIT_MODE");
        // Each value is written to both flows, so preview and later still captures use the same
        // settings.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)3);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)3);

        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte)1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte)1);
        // Issued after all four writes, with a null callback.
        mode.getPreviewFlow().capture(null);
        log.end();
    }

    @Override
    public void attach(FunctionExecutor currentExecutors, Mode mode, OptionConfiguration configuration, PlatformService platformService) {

    }

    @Override
    public void detach() {

    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Availability does not depend on the characteristics, so any camera qualifies.
        return true;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristic) {

    }

    @Override
    public void prepareExecutorUi() {

    }

    @Override
    public OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public void init(Context context, PluginContext mUiService, SharedPreferences prefs, OptionConfigurationBuilder optionConfigurationBuilder) {

    }

}
