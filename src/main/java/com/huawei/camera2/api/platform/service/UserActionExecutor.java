package com.huawei.camera2.api.platform.service;

/**
 * UserAction Barrier control executor.
 */
public interface UserActionExecutor {

    /**
     * @param type of the barrier
     * @return if a barrier with this type has existed
     */
    boolean hasBarrier(UserActionBarrier.Type type);

    /**
     * Insert a barrier.
     *
     * @param barrier to be inserted
     * @return true if success
     */
    boolean insertBarrier(UserActionBarrier barrier);

    /**
     * Remove this barrier.
     *
     * @param barrier to be removed
     * @return true if success
     */
    boolean removeBarrier(UserActionBarrier barrier);

    /**
     * Remove all barriers.
     *
     * @return true if success
     */
    boolean removeAllBarriers();
}
