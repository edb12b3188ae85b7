package com.huawei.camera2.entry;

/**
 * Lets callers ask which entry the camera was started from.
 */
public interface IEntryStateQuery {
    /**
     * Gets the entry type.
     *
     * @return entry type
     */
    int getEntryType();

    /**
     * whether the entry is main entry
     *
     * @return true if it is main entry
     */
    boolean isMainEntry();
}
