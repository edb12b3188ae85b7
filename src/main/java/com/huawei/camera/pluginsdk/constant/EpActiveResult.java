/*
 * Declares Data keys for image-reader surfaces, a preview image callback and a preview surface
 * exchanger, plus the two callback interfaces those keys hold.
 */
package com.huawei.camera.pluginsdk.constant;

import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera.pluginsdk.Data;

import java.util.List;

import javax.annotation.Nonnull;

public class EpActiveResult {
    /**
     * Holds a List of Surfaces, not a single one.
     */
    public static final Data.Key<List<Surface>> IMAGE_READER_SURFACE = new Data.Key<>("image_reader_surface");
    public static final Data.Key<ImageCallback> PREVIEW_IMAGE_CALLBACK = new Data.Key<>("preview_callback");
    public static final Data.Key<SurfaceExchanger> PREVIEW_SURFACE_EXCHANGER = new Data.Key<>("preview_exchanger");

    public interface ImageCallback {
        void onImage(@Nonnull Data data);
    }

    public interface SurfaceExchanger {
        /**
         * All three arguments are declared non-null.
         */
        Surface exchangeSurface(@Nonnull SurfaceHolder surfaceHolder, @Nonnull Size size, @Nonnull Runnable runnable);
    }

    private EpActiveResult() {
    }
}
