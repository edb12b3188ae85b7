/*
 * Turns on dual-sensor and portrait handling whenever its function is applied. apply writes both
 * vendor keys to the preview and capture flows and then pushes a preview capture. It reports
 * itself available on every camera, and its other lifecycle methods do nothing.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.ui.CaptureMetadataKeys;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

public final class DualSensorPortraitExecutor implements FunctionExecutor {
    @Override
    public final void init(Context context, PluginContext prototype, SharedPreferences shared,
            OptionConfigurationBuilder builder) {
    }

    @Override
    public final OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // No characteristic is consulted, so this executor is offered regardless of hardware.
        return true;
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
    }

    @Override
    public final void attach(FunctionExecutor executor, Mode mode, OptionConfiguration configuration,
            PlatformService platform) {
    }

    @Override
    public final void prepareExecutorUi() {
    }

    @Override
    public final void apply(@NonNull Mode mode) {
        // The parameter writes are wrapped in a begin/end log span that is closed only after the
        // preview capture is issued.
        Log begin = Log.begin("c", "apply HUAWEI_DUAL_SENSOR_MODE & HUAWEI_PORTRAIT_MODE");
        // Each key gets the same value on the preview flow and the capture flow, so preview frames
        // and captured stills use the same settings.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
        // Only the preview request is resent immediately; the capture-flow values take effect on
        // the next capture.
        mode.getPreviewFlow().capture(null);
        begin.end();
    }

    @Override
    public final void detach() {
    }
}
