/*
 * Stand-in for com.huawei.pluginmanager.IPluginQueryDetailCallback of the maker's plugin manager SDK: a binder callback
 * told the result of a query for the details of plugins in the cloud.
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Binder callback told the result of a query for the details of plugins in the cloud.
 */
public interface IPluginQueryDetailCallback extends IInterface {
    /**
     * Called with the details found.
     *
     * @param taskId the query
     * @param details the details
     */
    void onResult(int taskId, List<CloudPluginDetailInfo> details);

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
    abstract class Stub extends Binder implements IPluginQueryDetailCallback {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.pluginmanager.IPluginQueryDetailCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
