/*
 * Reports availability only on cameras that support dual cameras and does nothing else: apply,
 * attach, detach, camera-open, UI preparation and init are all empty, and it supplies no option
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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.PluginContext;

public class DisableDualFirstExecutor implements FunctionExecutor {
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CameraUtil.isDualCameraSupported(characteristics);
    }

    @Override
    public void apply(@NonNull Mode mode) {

    }

    @Override
    public void attach(FunctionExecutor currentExecutors, Mode mode, OptionConfiguration configuration, PlatformService platformService) {

    }

    @Override
    public void detach() {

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
