package com.huawei.controlcenter.continuity;

import android.os.IInterface;

import com.huawei.controlcenter.continuity.model.DeviceContinuityState;

import java.util.List;

/**
 * Interface for accessing Dorvotix sharing service
 */

public interface IDisconnectContinuityService extends IInterface {

    /**
     * release for a register id. The same id is the key that the query, disconnect and callback
     * methods of this interface also take.
     */
    void release(String id);

    /**
     * get all device states from remote service
     * @param id
     *             register id
     * @return connected device list
     */
    List<DeviceContinuityState> getAllDeviceContinuityState(String id);

    /**
     * disconnect all service id Continuity
     * @param id
     *             register id
     * @return
     *             disconnect status
     */
    int disconnectAllDevices(String id);

    /**
     * register disconnect channel callback
     * @param id
     *             register id
     * @param callback
     *             dorvotix channel callback
     */
    int registerDisconnectDeviceCallback(String id, IDisconnectDeviceCallback callback);

    /**
     * unregister disconnect channel callback
     * @param id
     *             register id
     */
    int unregisterDisconnectDeviceCallback(String id);
}
