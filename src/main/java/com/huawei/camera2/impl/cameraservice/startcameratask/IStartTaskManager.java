/*
 * Contract for setting up a start task per mode and reacting when the mode deactivates or the
 * camera closes.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

public interface IStartTaskManager {

    boolean needReActive(String rawModeName);

    void initTask(String rawModeName, boolean isServiceHostRunning);

    void onModeDeActive();

    void onCameraClosed();

    int getTaskType();

}
