package camera.stream;

import android.os.Bundle;
import android.util.Size;
import android.view.Surface;

import surfaceinfo.SurfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cache of the stream configurations that save and restore sends to the camera: those of the photo mode, those of
 * the current mode, the photo mode's raw metadata, and the surfaces that carry no preview (surface-less streams).
 */
public final class SurfaceStreamConfigs {
    /**
     * Bundle key of a stream's width.
     */
    public static final String KEY_WIDTH = "width";

    /**
     * Bundle key of a stream's height.
     */
    public static final String KEY_HEIGHT = "height";

    /**
     * Bundle key of whether a stream is surface-less.
     */
    public static final String KEY_SURFACE_LESS = "surfaceLess";

    /**
     * Copy-on-write lets adds, clears and the contains checks in toStreamConfigs run on different
     * threads without locking; each read sees a snapshot.
     */
    private static final List<Surface> SURFACE_LESS = new CopyOnWriteArrayList<>();

    private static volatile List<Object> photoModeStreamConfigs = new ArrayList<>();

    private static volatile List<Object> currentModeStreamConfigs = new ArrayList<>();

    private static volatile byte[] saveRestoreData;

    private SurfaceStreamConfigs() {
    }

    /**
     * Records a surface as surface-less.
     *
     * @param surface the surface
     */
    public static void addSurfaceLess(Surface surface) {
        // The contains check keeps a surface from being listed twice by repeated calls.
        if (surface != null && !SURFACE_LESS.contains(surface)) {
            SURFACE_LESS.add(surface);
        }
    }

    /**
     * Forgets the surface-less surfaces.
     */
    public static void clearSurfaceLessConfigs() {
        // Configurations built earlier keep the surface-less flags they were built with.
        SURFACE_LESS.clear();
    }

    /**
     * Caches the stream configurations of the photo mode.
     *
     * @param surfaces the photo mode's surfaces
     */
    public static void setPhotoModeStreamConfigs(List<Surface> surfaces) {
        // The list is built in full before the volatile write, so a reader sees the old list or
        // the new one, never one half built.
        photoModeStreamConfigs = toStreamConfigs(surfaces);
    }

    /**
     * Returns the cached stream configurations of the photo mode.
     *
     * @return a copy of the list, empty when none is cached
     */
    public static List<Object> getPhotoModeStreamConfigs() {
        // A copy, so callers cannot change the cached list.
        return new ArrayList<>(photoModeStreamConfigs);
    }

    /**
     * Caches the stream configurations of the current mode.
     *
     * @param surfaces the current mode's surfaces
     */
    public static void setCurrentModeStreamConfigs(List<Surface> surfaces) {
        currentModeStreamConfigs = toStreamConfigs(surfaces);
    }

    /**
     * Returns the cached stream configurations of the current mode.
     *
     * @return a copy of the list, empty when none is cached
     */
    public static List<Object> getCurrentModeStreamConfigs() {
        return new ArrayList<>(currentModeStreamConfigs);
    }

    /**
     * Caches the raw metadata of the photo mode.
     *
     * @param data the metadata
     */
    public static void setSaveRestoreData(byte[] data) {
        // The array is stored as given, not copied; the caller's later changes to it show through
        // getSaveRestoreData.
        saveRestoreData = data;
    }

    /**
     * Returns the cached raw metadata of the photo mode.
     *
     * @return the metadata, null when none is cached
     */
    public static byte[] getSaveRestoreData() {
        // Returns the cached array itself, not a copy.
        return saveRestoreData;
    }

    private static List<Object> toStreamConfigs(List<Surface> surfaces) {
        List<Object> configs = new ArrayList<>();
        // A null list caches an empty list, so the getters never return null.
        if (surfaces == null) {
            return configs;
        }
        for (Surface surface : surfaces) {
            if (surface == null) {
                continue;
            }
            Bundle config = new Bundle();
            Size size = SurfaceUtils.getSurfaceSize(surface);
            // A surface of unknown size still gets a configuration, only without width and height,
            // so readers must allow those keys to be absent.
            if (size != null) {
                config.putInt(KEY_WIDTH, size.getWidth());
                config.putInt(KEY_HEIGHT, size.getHeight());
            }
            // The flag is taken when the configurations are built; a surface marked surface-less
            // afterwards shows only once the configurations are set again.
            config.putBoolean(KEY_SURFACE_LESS, SURFACE_LESS.contains(surface));
            configs.add(config);
        }
        return configs;
    }
}
