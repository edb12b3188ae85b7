/*
 * Stand-in for com.huawei.servicehost.SHSurface of the maker's camera service host: a surface with its role, size
 * and camera.
 */
package com.huawei.servicehost;

import android.util.Size;
import android.view.Surface;

/**
 * A surface exchanged with the service host.
 */
public class SHSurface {
    /** The surface. */
    public Surface surface;

    /** Its role. */
    public SurfaceType type;

    /** Its size. */
    public Size size;

    /** The camera it belongs to. */
    public int cameraId;

    /**
     * Creates an empty entry.
     */
    public SHSurface() {
    }
}
