package com.huawei.controlcenter.continuity;

import android.os.IInterface;

import com.huawei.controlcenter.continuity.model.Device;

import java.util.List;

/**
 * Interface for any callback which should be register in Dorvotix services
 */

public interface IDeviceChangedCallback extends IInterface {

    /**
     * notify devices change info
     * @param devices
     *             connected devices
     */
    void notify(List<Device> devices);

    /**
     * report device bt extend data
     *
     * @param brMac MAC address
     * @param dataType type of data
     * @param data The data received from Dorvotix
     */
    public void onDataReceive(String brMac, int dataType, byte[] data);

}
