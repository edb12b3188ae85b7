package com.huawei.hiai.pdk.pluginbridge;

import android.os.IInterface;

/**
 * ITaskListener
 *
 */
public interface ITaskListener extends IInterface {
    /**
     * onGranted
     */
    void onGranted();

    /**
     * onRejected
     *
     * @param reason reason
     */
    void onRejected(int reason);
}
