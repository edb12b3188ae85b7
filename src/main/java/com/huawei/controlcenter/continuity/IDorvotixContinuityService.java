package com.huawei.controlcenter.continuity;

import android.os.IInterface;

/**
 * Interface for accessing Dorvotix sharing service
 */

public interface IDorvotixContinuityService extends IInterface {

    /**
     * start connect one specified Continuity's state channel
     * @param id
     *             register id
     * @param brMac
     *             target device bt mac
     * @return true if add channel success,otherwise false.
     */
    boolean startContinuity(String id, String brMac);

    /**
     * stop connect one specified Continuity's state channel
     * @param brMac
     *             target device bt mac
     * @return true if the channel was stopped, otherwise false.
     */
    boolean stopContinuity(String brMac);

    /**
     * register channel callback
     * @param id
     *             register id
     * @param callback
     *             dorvotix channel callback
     * @param needDefaultState
     *             if default continuity devices' states are needed
     */
    void registerDeviceCallback(String id, IDeviceChangedCallback callback, boolean needDefaultState);

    /**
     * unregister channel callback
     * @param id
     *             register id
     */
    void unregisterDeviceCallback(String id, boolean needDefaultState);
}
