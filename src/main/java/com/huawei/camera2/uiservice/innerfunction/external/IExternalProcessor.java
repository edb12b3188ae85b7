package com.huawei.camera2.uiservice.innerfunction.external;

import com.huawei.camera2.api.plugin.function.IFunctionEnvironment;

/**
 * External processor interface.
 */
public interface IExternalProcessor {
    /**
     * attach switch.
     *
     * @param environment IFunctionEnvironment
     */
    void attach(IFunctionEnvironment environment);
}
