/*
 * Answers recording-state queries by delegating to a VideoRecordExecutor bound through
 * ExecutorBinder, and reports not recording while none is bound.
 */
package app.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.VideoRecordExecutor;
import com.huawei.camera2.api.platform.service.VideoRecordService;

/**
 * Implementation of {@link VideoRecordService}.
 */
public final class VideoRecordServiceImpl implements VideoRecordService, ExecutorBinder {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInRecording() {
        // The short-circuit skips the executor call when unbound, giving false.
        return (executor != null) && executor.isInRecording();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindExecutor(Object object) {
        // Throws ClassCastException if the object is not a VideoRecordExecutor; passing null
        // unbinds.
        executor = (VideoRecordExecutor) object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbindExecutor() {
        executor = null;
    }

    /**
     * Written only by bindExecutor and unbindExecutor; null means unbound.
     */
    private VideoRecordExecutor executor;
}
