/*
 * Device operation contract that takes a Context in init, holds and releases devices by string id,
 * and inherits release() from Releasable.
 */
package com.huawei.hihealth.motion.service.healthdevice;

import android.content.Context;

import com.huawei.hihealth.motion.service.stepcounter.Releasable;

public interface IHealthDeviceOper extends Releasable {
    void holdDevice(String deviceId);

    void init(Context context);

    void releaseDevice(String deviceId);
}
