/*
 * Checked exception that carries a task id and a numeric status alongside its message, so a
 * failure can be tied to its task.
 */
package com.huawei.pluginmarket.model.cloud;

class PluginUpdateException extends Exception {
    int mStatus;
    int mTaskId;

    PluginUpdateException(int taskId, int state, String detail) {
        super(detail);
        mStatus = state;
        mTaskId = taskId;
    }
}
