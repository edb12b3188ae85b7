/*
 * Passes thumbnail requests to a bound ThumbnailExecutor. Before bindExecutor or after
 * unbindExecutor, isDefaultThumbnailReplaced reports false and updateThumbnail drops the bitmap,
 * so callers need not check for a binding.
 */
package com.huawei.camera2.platform;

import android.graphics.Bitmap;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ThumbnailExecutor;
import com.huawei.camera2.api.platform.service.ThumbnailService;

/**
 * ThumbnailService
 * 
 */
public class DefaultThumbnailService implements ThumbnailService, ExecutorBinder<ThumbnailExecutor> {
    private ThumbnailExecutor thumbnailExecutor = null;

    @Override
    public boolean isDefaultThumbnailReplaced() {
        if (thumbnailExecutor == null) {
            return false;
        }
        return thumbnailExecutor.isDefaultThumbnailReplaced();
    }

    @Override
    public void updateThumbnail(Bitmap bm) {
        if (thumbnailExecutor == null) {
            return;
        }
        thumbnailExecutor.updateThumbnail(bm);
    }

    @Override
    public void bindExecutor(ThumbnailExecutor executor) {
        // Binding replaces any earlier executor; later calls go only to the new one.
        this.thumbnailExecutor = executor;
    }

    @Override
    public void unbindExecutor() {
        this.thumbnailExecutor = null;
    }       

}
