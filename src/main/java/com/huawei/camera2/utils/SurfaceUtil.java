package com.huawei.camera2.utils;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the surface holders of the camera sessions.
 */
public final class SurfaceUtil {
    /**
     * Only the plugin API holder and the camera's own holder are handled, each by its own
     * overload.
     */
    private static final String TAG = "SurfaceUtil";

    /**
     * Volatile so a size set on one thread is seen by the others.
     */
    private static volatile Size previewSurfaceSize;

    private SurfaceUtil() {
    }

    /**
     * Returns the surface of a holder.
     *
     * @param wrap the holder
     * @return the surface, or null
     */
    public static Surface getSurface(SurfaceWrap wrap) {
        // The plugin API holder exposes its surface as a field, not a getter.
        return wrap == null ? null : wrap.mSurface;
    }

    /**
     * Returns the surface of a holder.
     *
     * @param wrap the holder
     * @return the surface, or null
     */
    public static Surface getSurface(com.huawei.camera2.surface.SurfaceWrap wrap) {
        return wrap == null ? null : wrap.getInnerSurface();
    }

    /**
     * Returns the surfaces of holders, leaving out the holders without one.
     *
     * @param wraps the holders
     * @return the surfaces
     */
    public static List<Surface> getSurfaces(List<SurfaceWrap> wraps) {
        // A new list on every call: never null, and the caller may change it freely.
        List<Surface> surfaces = new ArrayList<>();
        if (wraps == null) {
            return surfaces;
        }
        for (SurfaceWrap wrap : wraps) {
            // Null entries and holders without a surface are skipped; the others keep their order.
            if (!isEmpty(wrap)) {
                surfaces.add(wrap.mSurface);
            }
        }
        return surfaces;
    }

    /**
     * Whether a holder has no surface.
     *
     * @param wrap the holder
     * @return true when the holder or its surface is null
     */
    public static boolean isEmpty(SurfaceWrap wrap) {
        return wrap == null || wrap.mSurface == null;
    }

    /**
     * Whether a holder has no surface.
     *
     * @param wrap the holder
     * @return true when the holder or its surface is null
     */
    public static boolean isEmpty(com.huawei.camera2.surface.SurfaceWrap wrap) {
        return wrap == null || wrap.getInnerSurface() == null;
    }

    /**
     * Notes the size of the preview surface.
     *
     * @param size the size
     */
    public static void updatePreviewSurfaceSize(Size size) {
        previewSurfaceSize = size;
        Log.debug(TAG, "preview surface size " + previewSurfaceSize);
    }
}
