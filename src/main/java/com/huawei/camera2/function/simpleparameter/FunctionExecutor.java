package com.huawei.camera2.function.simpleparameter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.PluginContext;

/**
 * Lifecycle of one simple parameter function: init, an isAvailable check per camera,
 * onCameraOpened, then apply per mode, plus attach and detach inherited from ExecutorListener.
 */
public interface FunctionExecutor extends ExecutorListener {
    /**
     * 配置OptionConfiguration
     *
     * @return OptionConfiguration
     */
    OptionConfiguration getOptionConfiguration();

    /**
     * 执行函数的初始化
     *
     * @param context                      上下文
     * @param pluginContext                插件上下文
     * @param preferences                  sharePreferences
     * @param optionConfigurationBuilder   optionConfig配置
     */
    void init(Context context, PluginContext pluginContext, SharedPreferences preferences,
              OptionConfigurationBuilder optionConfigurationBuilder);

    /**
     * 函数能否执行
     *
     * @param characteristics 相机特征
     * @return boolean
     */
    boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * 相机OPEN时执行的内容
     *
     * @param characteristics 相机特征
     */
    void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * 向request中设置相关参数的执行内容
     *
     * @param mode 将要设置给request的mode（即模式)
     */
    void apply(@NonNull Mode mode);

    /**
     * 准备UI
     */
    void prepareExecutorUi();
}
