/*
 * Single-method contract exposing a no-argument release() call, extended by IHealthDeviceOper.
 */
package com.huawei.hihealth.motion.service.stepcounter;

public interface Releasable {
    void release();
}
