/*
 * Keeps a one-way flag: setShown makes it true and nothing here clears it.
 */
package com.huawei.camera2.function.zoom;

public class SuperZoomToastManager {

    boolean hasShown;

    public boolean hasShown() {
        return hasShown;
    }

    public void setShown() {
        this.hasShown = true;
    }

}
