/*
 * Reports whether video recording is in progress by asking the VideoRecordExecutor bound through
 * ExecutorBinder. It answers false while none is bound.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.VideoRecordExecutor;
import com.huawei.camera2.api.platform.service.VideoRecordService;

/**
 * default VideoRecordService
 */
public class DefaultVideoRecordService implements VideoRecordService, ExecutorBinder<VideoRecordExecutor> {

    /**
     * field of ExecutorBinder
     */
    private VideoRecordExecutor videoRecordExecutor;

    @Override
    public boolean isInRecording() {
        // The field is read once into a local, so a concurrent unbind cannot null it between the
        // check and the call.
        VideoRecordExecutor executor = this.videoRecordExecutor;
        return executor != null && executor.isInRecording();
    }

    @Override
    public void unbindExecutor() {
        this.videoRecordExecutor = null;
    }

    @Override
    public void bindExecutor(VideoRecordExecutor executor) {
        this.videoRecordExecutor = executor;
    }

}
