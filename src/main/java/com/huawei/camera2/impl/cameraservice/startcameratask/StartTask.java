/*
 * Contract for a camera start task with one of three type codes, cancellation and per-mode
 * reactivation checks.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

public interface StartTask {
    int START_TYPE_NORMAL = 0;
    int START_TYPE_SERVICEHOST = 1;
    int START_TYPE_SERVICEHOST_QUICK = 2;

    int getType();

    boolean canCancel();

    void cancel();

    boolean needReActive(String mode);
}
