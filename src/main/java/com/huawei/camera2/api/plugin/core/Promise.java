package com.huawei.camera2.api.plugin.core;

/**
 * promise 接口 <br>
 *
 *
 */
public interface Promise {
    /**
     * Called by a handler once its work is complete.
     */
    void done();

    /**
     * Called by a handler to abandon the operation instead of completing it.
     */
    void cancel();
}
