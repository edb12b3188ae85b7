/*
 * Declares the video record service, which adds nothing beyond the inherited isInRecording check.
 */
package com.huawei.camera2.api.platform.service;

public interface VideoRecordService extends VideoRecordExecutor {
}
