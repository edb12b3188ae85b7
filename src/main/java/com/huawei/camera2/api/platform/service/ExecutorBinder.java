package com.huawei.camera2.api.platform.service;

/**
 * ExecutorBinder.
 * @param <E> parameter
 */

public interface ExecutorBinder<E> {

    /**
     * binder executor.
     * @param other E
     */
    void bindExecutor(E other);

    /**
     * unbindExecutor.
     */
    void unbindExecutor();
}
