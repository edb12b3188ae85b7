/*
 * Answers isMoving from a bound executor, reporting no motion while none is bound.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.MotionDetectService;

/**
 * default motion detect service
 *
 */
public class DefaultMotionDetectService implements MotionDetectService, ExecutorBinder<MotionDetectService> {

    private MotionDetectService motionDetectService;

    @Override
    public boolean isMoving() {
        // A single read of the field keeps the check and the call on the same executor if
        // unbinding happens concurrently.
        MotionDetectService service = motionDetectService;
        if (service == null) { // not bind MotionDetect executor
            return false;
        } else {
            return service.isMoving();
        }
    }

    @Override
    public void unbindExecutor() {
        motionDetectService = null;
    }

    @Override
    public void bindExecutor(MotionDetectService executor) {
        this.motionDetectService = executor;
    }
}
