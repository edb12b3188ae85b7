/*
 * Callback that receives each report as an integer code plus an integer value.
 */
package com.huawei.hihealth.motion;

public interface RealStepCallback {
    void onReport(int code, int value);
}
