/*
 * Stand-in for com.huawei.pluginmanager.IPluginQueryCallback of the maker's plugin manager SDK: a binder callback
 * told the result of a query for plugins in the cloud.
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Binder callback told the result of a query for plugins in the cloud.
 */
public interface IPluginQueryCallback extends IInterface {
    /**
     * Called with the plugins found.
     *
     * @param taskId the query
     * @param plugins the plugins
     */
    void onResult(int taskId, List<CloudPluginInfo> plugins);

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
    abstract class Stub extends Binder implements IPluginQueryCallback {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.pluginmanager.IPluginQueryCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
