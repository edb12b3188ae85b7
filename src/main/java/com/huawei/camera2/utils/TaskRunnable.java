package com.huawei.camera2.utils;

/**
 * run task
 *
 */
public final class TaskRunnable implements Runnable {
    public final int taskId;

    /**
     * task runnable
     *
     * @param id of task will be run.
     */
    public TaskRunnable(int id) {
        taskId = id;
    }

    @Override
    public final void run() {
        // Id 0 runs the posted task of HandlerThreadUtil; every other id, negative ones too, falls
        // through to the mid zoom vibration.
        switch (taskId) {
        case 0:
            HandlerThreadUtil.runPostedTask();
            break;
            default:
                VibrateUtil.doMidZoomVibrate();
                break;
        }
    }
}
