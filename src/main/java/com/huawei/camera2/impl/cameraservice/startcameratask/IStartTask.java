/*
 * Contract for a camera start task that is typed by one of the three START_TYPE constants and can
 * be cancelled.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

public interface IStartTask {
    int START_TYPE_NORMAL = 0;
    int START_TYPE_SERVICEHOST = 1;

    int START_TYPE_SERVICEHOST_QUICK = 2;

    boolean needReActive(String rawModeName);

    boolean canCancel();

    void cancel();

    int getType();
}
