/*
 * Holds four independent focus states (enabled, locked, paused and pending) as plain booleans.
 * Each starts false and changes only through its own setter. Nothing ties one flag to another, so
 * any mix of values is allowed and callers must keep them consistent.
 */
package com.huawei.camera2.function.focus.operation.focus;

public final class FocusFlags {
    private boolean enabled;
    private boolean locked;
    private boolean paused;
    private boolean pending;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final boolean getPaused() {
        return this.paused;
    }

    public final boolean getPending() {
        return this.pending;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }
}
