/*
 * Stand-in for com.beltevik.sdk.viewer.ViewerContext, part of the 3D capture SDK that no registry serves: the
 * application context of the viewer, through which its loads run; the viewer's memory is Glide's, which trimMemory
 * trims.
 */
package com.beltevik.sdk.viewer;

import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.Glide;

/**
 * The application context of the viewer, through which its loads run; the viewer's memory is
 * Glide's, which {@link #trimMemory} trims.
 */
public class ViewerContext extends ContextWrapper {
    /**
     * Wraps a context.
     *
     * @param base the application context
     */
    public ViewerContext(Context base) {
        super(base);
    }

    /**
     * Trims the memory caches for the given trim level.
     *
     * @param level a level of {@link android.content.ComponentCallbacks2}
     */
    public void trimMemory(int level) {
        Glide.get(getBaseContext()).trimMemory(level);
    }
}
