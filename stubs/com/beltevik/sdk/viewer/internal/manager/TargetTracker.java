/*
 * Stand-in for com.beltevik.sdk.viewer.internal.manager.TargetTracker, part of the 3D capture SDK that no registry
 * serves: holds the targets of a request manager and forwards lifecycle events to them; it also remembers which
 * target wraps which object.
 */
package com.beltevik.sdk.viewer.internal.manager;

import com.beltevik.sdk.viewer.internal.request.target.Target;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the targets of a request manager and forwards lifecycle events to them; it also remembers
 * which target wraps which object.
 */
public final class TargetTracker implements LifecycleListener {
    private final Set<Target<?>> targets = Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

    private final Map<Object, Target<?>> wrappedToTarget = new IdentityHashMap<>();

    /**
     * Starts tracking a target.
     *
     * @param target the target
     */
    public void track(Target<?> target) {
        targets.add(target);
        Object wrapped = target.getWrappedObject();
        if (wrapped != null) {
            wrappedToTarget.put(wrapped, target);
        }
    }

    /**
     * Stops tracking a target.
     *
     * @param target the target
     */
    public void untrack(Target<?> target) {
        targets.remove(target);
    }

    /**
     * Forgets which target wraps an object.
     *
     * @param wrapped the wrapped object; null does nothing
     */
    public void removeWrapped(Object wrapped) {
        if (wrapped != null) {
            wrappedToTarget.remove(wrapped);
        }
    }

    @Override
    public void onStart() {
        for (Target<?> target : getAll()) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Target<?> target : getAll()) {
            target.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Target<?> target : getAll()) {
            target.onDestroy();
        }
    }

    /**
     * Returns a snapshot of the tracked targets.
     *
     * @return the targets
     */
    public List<Target<?>> getAll() {
        return new ArrayList<>(targets);
    }

    /**
     * Forgets every target.
     */
    public void clear() {
        targets.clear();
        wrappedToTarget.clear();
    }
}
