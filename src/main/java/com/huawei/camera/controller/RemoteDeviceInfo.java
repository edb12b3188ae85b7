/*
 * Plain data holder read through getters. Callers change the count with setCount; the name cannot
 * be changed.
 */
package com.huawei.camera.controller;

/**
 * Holds a name and count; only the count can change after construction.
 */
public final class RemoteDeviceInfo {
    private String name;
    private int count;

    /**
     * The no-arg form leaves name null and count 0.
     */
    public RemoteDeviceInfo() {}

    /**
     * Stores the values as given; a null name or a negative count is kept without a check.
     */
    public RemoteDeviceInfo(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final String getName() {
        return name;
    }

    /**
     * Replaces the count outright, so any increment is left to the caller.
     */
    public final void setCount(int count) {
        this.count = count;
    }
}
