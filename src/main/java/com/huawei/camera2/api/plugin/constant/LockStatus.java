/*
 * Three lock states: cannot lock, can lock, and locked.
 */
package com.huawei.camera2.api.plugin.constant;

public enum LockStatus {
    UNLOCKABLE, LOCKABLE, LOCKED
}
