package com.huawei.controlcenter.continuity;

import android.os.IInterface;

/**
 * Interface for any disconnect result, result will be called back in this method.
 */

public interface IDisconnectDeviceCallback extends IInterface {

    /**
     * Called once the disconnect channel is done
     * @param status disconnect status
     */
    void onDeviceDisconnectDone(int status);
}
