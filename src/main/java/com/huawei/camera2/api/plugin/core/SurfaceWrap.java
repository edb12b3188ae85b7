/*
 * Plain holder for a Surface with its name, type, dual mode and id, all in public mutable fields.
 */
package com.huawei.camera2.api.plugin.core;

import android.view.Surface;

/**
 * Surface Wrap
 */
public class SurfaceWrap {

    public static final int DUAL_MODE_DEFAULT = 0;

    public Surface mSurface;
    public String mName;
    public int mSurfaceType;
    public int mDualMode;
    public int mId;

    // surface id
    public static final int ID_PRIMARY = 0;
    // surface id
    public static final int ID_SECONDARY = 2;

    public SurfaceWrap(Surface surface, String name, int surfaceType) {
        // Defaults to dual mode 0 and id ID_PRIMARY.
        this(surface, name, surfaceType, DUAL_MODE_DEFAULT, ID_PRIMARY);
    }

    public SurfaceWrap(Surface surface, String name, int surfaceType, int dualMode, int id) {
        this.mSurface = surface;
        this.mName = name;
        this.mSurfaceType = surfaceType;
        this.mDualMode = dualMode;
        this.mId = id;
    }

    /**
     * Copies every field from the given wrap into this one, so both share the same Surface object
     * rather than a duplicate; a null argument throws NullPointerException.
     */
    public void clone(SurfaceWrap surfaceWrap) {
        this.mSurface = surfaceWrap.mSurface;
        this.mName = surfaceWrap.mName;
        this.mSurfaceType = surfaceWrap.mSurfaceType;
        this.mDualMode = surfaceWrap.mDualMode;
        this.mId = surfaceWrap.mId;
    }
}
