/*
 * Forwards motion queries to whichever motion-detect implementation is bound as the executor, and
 * reports no motion while nothing is bound.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.MotionDetectService;

public final class MotionDetectBinder implements MotionDetectService, ExecutorBinder {

    private MotionDetectService motionDetectService;

    @Override
    public final boolean isMoving() {
        if (motionDetectService == null) {
            return false;
        }
        return motionDetectService.isMoving();
    }

    @Override
    public final void bindExecutor(Object executor) {
        // The executor must implement MotionDetectService; any other object makes this cast throw
        // ClassCastException.
        motionDetectService = (MotionDetectService) executor;
    }

    @Override
    public final void unbindExecutor() {
        motionDetectService = null;
    }
}
