/*
 * Stand-in for com.huawei.pluginmanager.IPluginUpdateStateListener of the maker's plugin manager SDK: a binder callback
 * told the progress of installing or uninstalling plugins.
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback told the progress of installing or uninstalling plugins.
 */
public interface IPluginUpdateStateListener extends IInterface {
    /**
     * Called with the progress.
     *
     * @param taskId the task
     * @param progress the progress in percent
     */
    void onProgress(int taskId, int progress);

    /**
     * Called with the status of the task.
     *
     * @param taskId the task
     * @param status the status (negative on failure)
     * @param message the status message
     */
    void onStatus(int taskId, int status, String message);

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IPluginUpdateStateListener {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.pluginmanager.IPluginUpdateStateListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
