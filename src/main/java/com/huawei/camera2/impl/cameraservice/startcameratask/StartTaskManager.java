/*
 * Holds at most one start task under the instance lock and builds it from a quick-start flag. The
 * task is dropped when the camera closes or the mode is deactivated, and the next initTask then
 * builds a fresh one. Until a task exists, needReActive returns true without consulting anything.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public class StartTaskManager implements StartTaskManagerInterface {
    private static final String TAG = "StartTaskManager";
    private StartTask task;

    private synchronized void clearTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Type 0 gives StartTaskNormal, types 1 and 2 give the quick service-host task, and anything
     * else gives null; initTask only passes 0 or 2.
     */
    private StartTask produceTask(int taskType) {
        Log.info(TAG, "produceTask : " + taskType);
        switch (taskType) {
            case 0:
                return new StartTaskNormal(taskType);
            case 1:
            case 2:
                return new StartTaskForServiceHostQuick(taskType);
            default:
                return null;
        }
    }

    @Override
    public synchronized int getTaskType() {
        return task == null ? -1 : task.getType();
    }

    @Override
    public synchronized void initTask(String modeName, boolean quickStart) {
        Log.info(TAG, "initTask : " + modeName + ", isQuickStart : " + quickStart);
        // A cancellable task is replaced by one that matches the new flag. A non-cancellable task
        // is kept, so the quick-start flag from the earlier initTask stays in force.
        if (this.task != null && this.task.canCancel()) {
            Log.info(TAG, "initTask cancel : " + task.getType());
            this.task.cancel();
            this.task = produceTask(quickStart ? 2 : 0);
        }
        if (this.task == null) {
            Log.error(TAG, "initTask task == null");
            this.task = produceTask(quickStart ? 2 : 0);

        }
    }

    @Override
    public synchronized boolean needReActive(String modeName) {
        if (this.task == null) {
            Log.error(TAG, "onModeActive : " + modeName);
            return true;
        }
        return task.needReActive(modeName);
    }

    @Override
    public void onCameraClosed() {
        clearTask();
    }

    @Override
    public void onModeDeActive() {
        clearTask();
    }
}
