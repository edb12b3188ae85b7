/*
 * Stand-in for com.beltevik.sdk.viewer.internal.request.target.Target, part of the 3D capture SDK that no registry
 * serves: a target of the viewer's loads.
 */
package com.beltevik.sdk.viewer.internal.request.target;

/**
 * A target of the viewer's loads: a Glide target that also names the object it wraps (a view,
 * for example), so that the object's tracking can be dropped with it.
 *
 * @param <R> the type of resource the target receives
 */
public interface Target<R> extends com.bumptech.glide.request.target.Target<R> {
    /**
     * Returns the object this target wraps.
     *
     * @return the wrapped object, null when the target wraps none
     */
    Object getWrappedObject();
}
