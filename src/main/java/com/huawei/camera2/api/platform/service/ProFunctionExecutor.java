package com.huawei.camera2.api.platform.service;

/**
 * this is service provider for pro focus executor.
 */
public interface ProFunctionExecutor {
    /**
     * Gets pro focus mode. If it has not been set up before, the default mode is auto single
     * focus, means {@link ProFunctionService.ProFocusMode#AF_S}
     *
     * @return one of {@link ProFunctionService.ProFocusMode}.
     */
    ProFunctionService.ProFocusMode getFocusMode();
}
