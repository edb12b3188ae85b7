package com.huawei.camera2.api.platform.service;

/**
 * isInRecording is the only query here, and VideoRecordService inherits it.
 */
public interface VideoRecordExecutor {

    /**
     * determine whether it is currently being recorded.
     * @return true if it is currently being recorded, otherwise false
     */
    boolean isInRecording();
}
