package com.huawei.hiai.pdk.health;

import android.os.Bundle;
import android.os.IInterface;

/**
 * IHealthCore
 *
 */
public interface IHealthCore extends IInterface {
    /**
     * call
     *
     * @param param param
     * @param methodName methodName
     * @return boolean
     */
    boolean call(String param, String methodName);

    /**
     * Same signature as reportCompleted: work is named by process id plus key, with extra data in
     * the Bundle.
     */
    int requestRunning(int processid, String key, Bundle info);

    int reportCompleted(int processid, String key, Bundle info);

    int getProcessPriority(String processName);

}
