package com.huawei.camera2.uiservice.innerfunction.external;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * interface methods for external
 *
 */
public interface ExternalProcessorInterface {
    /**
     * attaches the processor to the function environment
     *
     * @param environment the function environment instance
     */
    void attach(@NonNull FunctionEnvironmentInterface environment);
}
