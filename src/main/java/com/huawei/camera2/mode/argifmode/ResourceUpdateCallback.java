package com.huawei.camera2.mode.argifmode;

/**
 * update callback for resources.
 *
 */
@FunctionalInterface
public interface ResourceUpdateCallback {

    /**
     * ResourceUpdate onResourceChanged
     *
     * @param modePath 模式路径
     */
    void onResourceChanged(String modePath);
}
