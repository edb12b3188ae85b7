/*
 * Holds one queued mode switch: the target mode group name and the delay, in milliseconds, before
 * the queue's handler runs it.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.content.Context;

import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;

/**
 * ChangeModeTask.
 */
public class ChangeModeTask {
    private static final String TAG = "ChangeModeTask";
    private int executeDelayTime;
    private String modeGroupName;
    private boolean isExecuting;

    /**
     * ChangeModeTask.
     */
    public ChangeModeTask(String modeGroupName, int executeDelayTime,
                          ModeSwitchPresenterInterface modeSwitchPresenter, Context context) {
        this.modeGroupName = modeGroupName;
        this.executeDelayTime = executeDelayTime;
        // A new task is not executing, so the queue's addTask may replace it while it waits.
        this.isExecuting = false;
    }

    /**
     * the task real executor.
     */
    public boolean execute() {
        // Returning false makes the queue handler drop this task and start the next one.
        return false;
    }

    public int getExecuteDelayTime() {
        return executeDelayTime;
    }

    public String getModeGroupName() {
        return modeGroupName;
    }

    public boolean isExecuting() {
        return isExecuting;
    }
}
