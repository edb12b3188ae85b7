/*
 * Listener contract that FunctionExecutor extends: attach receives an executor, mode, option
 * configuration and platform service; detach has no arguments.
 */
package com.huawei.camera2.function.simpleparameter;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;

public interface ExecutorListener {
    void attach(FunctionExecutor executor, Mode mode, OptionConfiguration configuration,
                PlatformService platformService);
    void detach();
}
