package com.huawei.camera.controller.hm;

import android.view.Surface;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.function.Function;

/**
 * Maps a surface wrap of the camera service to one of its parts; the kind given at construction
 * chooses the part, and kind 1 gives the inner surface.
 */
public final class MultiSourceFunction implements Function<SurfaceWrap, Surface> {
    private final int kind;

    /**
     * Creates the mapping of the given kind.
     *
     * @param kind 1 maps a wrap to its inner surface
     */
    public MultiSourceFunction(int kind) {
        this.kind = kind;
    }

    /**
     * Gives the inner surface of the wrap.
     *
     * @param surfaceWrap the wrap
     * @return its inner surface
     */
    @Override
    public Surface apply(SurfaceWrap surfaceWrap) {
        // The kind is never read, so every kind maps to the inner surface. A null wrap throws
        // NullPointerException.
        return surfaceWrap.getInnerSurface();
    }
}
