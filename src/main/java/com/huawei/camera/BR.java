package com.huawei.camera;

/**
 * Binding variable ids of the app's layouts. Id 0 stands for "all fields": a change notified with
 * it marks every observed field of a binding dirty. The layouts' own variables are numbered from 1
 * by the bindings themselves.
 */
public final class BR {
    /**
     * Field id of a change to the whole observable object.
     */
    public static final int _all = 0;

    /**
     * Holds constants only, so it is never created.
     */
    private BR() {
    }
}
