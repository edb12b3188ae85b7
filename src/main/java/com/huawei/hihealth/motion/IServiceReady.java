/*
 * Single-method query returning whether a service reports itself ready.
 */
package com.huawei.hihealth.motion;

public interface IServiceReady {
    boolean isServiceReady();
}
