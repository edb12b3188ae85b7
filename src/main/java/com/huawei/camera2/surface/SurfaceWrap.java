/*
 * Mutable holder that pairs an Android Surface with a name, a type code, a dual-mode value and an
 * id. It is filled through the constructors or setters, and clone copies another wrapper's fields
 * into this one. The wrapped Surface is shared by reference, never duplicated.
 */
package com.huawei.camera2.surface;

import common.text.builder.util.LogHelper;

import android.view.Surface;

import androidx.annotation.NonNull;

public class SurfaceWrap {
    /**
     * Default dual-mode value, which the three-argument constructor passes as 0.
     */
    public static final int DUAL_MODE_DEFAULT = 0;
    public static final int ID_PRIMARY = 0;
    /**
     * Id values are plain ints; the three-argument constructor gives ID_PRIMARY (0).
     */
    public static final int ID_SECONDARY = 2;
    private int dualMode;
    private int id;
    private Surface innerSurface;
    private String surfaceName;
    private int surfaceType;

    /**
     * Overwrites this instance with src's values instead of creating a new object; both wrappers
     * then point to the same Surface object, so releasing it through one affects the other.
     */
    public void clone(@NonNull SurfaceWrap src) {
        this.innerSurface = src.getInnerSurface();
        this.surfaceName = src.surfaceName;
        this.surfaceType = src.surfaceType;
        this.dualMode = src.dualMode;
        this.id = src.id;
    }

    public int getDualMode() {
        return this.dualMode;
    }

    public int getId() {
        return this.id;
    }

    public Surface getInnerSurface() {
        return this.innerSurface;
    }

    public String getSurfaceName() {
        return this.surfaceName;
    }

    public int getSurfaceType() {
        return this.surfaceType;
    }

    public void setDualMode(int dualMode) {
        this.dualMode = dualMode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInnerSurface(Surface innerSurface) {
        this.innerSurface = innerSurface;
    }

    public void setSurfaceName(String surfaceName) {
        this.surfaceName = surfaceName;
    }

    public void setSurfaceType(int surfaceType) {
        this.surfaceType = surfaceType;
    }

    @Override
    public String toString() {
        // Builds a single-line description of all five fields for logging, ending with the id and
        // a closing brace.
        StringBuilder destS = LogHelper.startBuilder("SurfaceWrap{surfaceName='");
        LogHelper.appendTextCharText(destS, this.surfaceName, '\'', ", innerSurface=");
        destS.append(this.innerSurface);
        destS.append(", surfaceType=");
        destS.append(this.surfaceType);
        destS.append(", dualMode=");
        destS.append(this.dualMode);
        destS.append(", id=");
        return LogHelper.appendIntCharToString(destS, this.id, '}');
    }

    public SurfaceWrap(Surface surface, String name, int type) {
        // Uses 0 for dualMode and id, which equals DUAL_MODE_DEFAULT and ID_PRIMARY.
        this(surface, name, type, 0, 0);
    }

    public SurfaceWrap(Surface surface, String name, int type, int dualMode, int id) {
        this.innerSurface = surface;
        this.surfaceName = name;
        this.surfaceType = type;
        this.dualMode = dualMode;
        this.id = id;
    }
}
