package com.huawei.camera2.platform.recordstateservice;

/**
 * Concrete implementation of the record state service interface.
 */
public class VideoModeRecordStateService extends AbstractRecordStateService {
}
