/*
 * Gates a function purely on hardware capability: isAvailable asks CameraUtil whether the
 * characteristics report dual-camera support. Every other lifecycle method is empty and no option
 * configuration is supplied. When wrapped in ExecutorFunction, it therefore adds no options and
 * writes no request parameters.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.PluginContext;

public final class DualCameraExecutor implements FunctionExecutor {
    @Override
    public final void init(Context context, PluginContext prototype, SharedPreferences shared,
            OptionConfigurationBuilder builder) {
    }

    @Override
    public final OptionConfiguration getOptionConfiguration() {
        // No options: ExecutorFunction stores this null as its option configuration.
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // This is the executor's only behaviour, and it decides whether the wrapping function is
        // offered at all.
        return CameraUtil.isDualCameraSupported(characteristics);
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
    }

    @Override
    public final void detach() {
    }
}
