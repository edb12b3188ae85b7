package com.huawei.camera2.function.resolution.photo;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class PersistPolicy {
    private String persistMode = "persist_forever";

    private int priority;

    private String label;

    /**
     * The label starts as an empty string rather than null, so two freshly built policies with the
     * same priority compare equal.
     */
    public PersistPolicy(int priority) {
        this.priority = priority;
        this.label = "";
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public String getPersistMode() {
        return persistMode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * This is a one-way switch: no method in this class sets the mode back to persist_forever.
     */
    public void setPersistNever() {
        this.persistMode = "persist_never";
    }

    /**
     * priority is boxed for Objects.equals. A null label set through setLabel compares equal only
     * to another null label.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof PersistPolicy)) {
            return false;
        }
        PersistPolicy s = (PersistPolicy) o;
        return Objects.equals(s.persistMode, this.persistMode)
               && Objects.equals(s.priority, this.priority)
               && Objects.equals(s.label, this.label);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
