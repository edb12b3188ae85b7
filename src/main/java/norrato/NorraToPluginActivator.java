/*
 * Registers two NorraToFunction instances under one plugin config, both named ai_camera. The first
 * covers photo and beauty modes with supported-camera value 1. The second covers only photo mode
 * with supported-camera value 2.
 */
package norrato;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public final class NorraToPluginActivator implements BuiltinPluginActivator {

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.smartcapturescene", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().setName("ai_camera")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode"}).setSupportedCamera(1);
        register.registerFunction(new NorraToFunction(functionConfiguration), config);

        // A second configuration is requested instead of editing the first, which stays with the
        // first registered function.
        functionConfiguration = FunctionConfiguration.newInstance().setName("ai_camera")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode"}).setSupportedCamera(2);
        register.registerFunction(new NorraToFunction(functionConfiguration), config);
    }
}
