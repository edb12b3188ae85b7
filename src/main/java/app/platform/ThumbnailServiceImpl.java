/*
 * Forwards thumbnail calls to a ThumbnailExecutor bound at run time through ExecutorBinder. Before
 * bindExecutor is called, or after unbindExecutor, updates are dropped and
 * isDefaultThumbnailReplaced reports false.
 */
package app.platform;

import android.graphics.Bitmap;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ThumbnailExecutor;
import com.huawei.camera2.api.platform.service.ThumbnailService;

/**
 * Implementation of {@link ThumbnailService}.
 *
 */
public final class ThumbnailServiceImpl
        implements ThumbnailService, ExecutorBinder {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefaultThumbnailReplaced() {
        // While unbound, the default thumbnail counts as not replaced.
        if (executor == null) {
            return false;
        }

        return executor.isDefaultThumbnailReplaced();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateThumbnail(Bitmap bitmap) {
        // With no executor the bitmap is ignored, not queued, so an update sent before binding is
        // lost.
        if (executor == null) {
            return;
        }

        executor.updateThumbnail(bitmap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindExecutor(Object object) {
        // The object must be a ThumbnailExecutor or the cast throws ClassCastException. Passing
        // null has the same effect as unbindExecutor.
        executor = (ThumbnailExecutor) object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbindExecutor() {
        executor = null;
    }

    /**
     * Executor to which all calls of the interface point.
     */
    private ThumbnailExecutor executor =  null;
}
