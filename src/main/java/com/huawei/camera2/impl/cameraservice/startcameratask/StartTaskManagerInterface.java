/*
 * Manages the current start task: it is initialized per mode, then told when the camera closes or
 * the mode deactivates.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

public interface StartTaskManagerInterface {
    int getTaskType();

    void initTask(String mode, boolean flag);

    boolean needReActive(String mode);

    void onCameraClosed();

    void onModeDeActive();
}
