package com.huawei.camera2.function.storagelocation;

/**
 * 存储策略接口
 */
public interface StorageStrategy {
    /** 遍历可用存储，有可用存储空间时返回true */
    boolean traverseAvaliableStorage(boolean isRequestCamera2Capture);
}
