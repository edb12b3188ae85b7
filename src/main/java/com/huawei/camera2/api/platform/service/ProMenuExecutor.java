package com.huawei.camera2.api.platform.service;

/**
 * Pro menu executor.
 */
public interface ProMenuExecutor {

    /**
     * @return get the one-level options title.
     */
    String getLevelOneOptionTitle();

    /**
     * @return if the level-two options menu is showing.
     */
    boolean isLevel2Showing();
}
