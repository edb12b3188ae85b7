package com.huawei.hiai.pdk.distributed;

import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;

/**
 * IDistributedService
 *
 */
public interface IDistributedService extends IInterface {
    /**
     * process
     *
     * @param param param
     * @param callback callback
     */
    void process(Bundle param, IAiResultCallback callback);

    /**
     * prepare
     *
     * @param param param
     * @param callback callback
     */
    void prepare(Bundle param, IAiResultCallback callback);

    /**
     * stop
     *
     * @param param param
     * @param callback callback
     */
    void stop(Bundle param, IAiResultCallback callback);

    /**
     * release
     *
     * @param param param
     * @param callback callback
     */
    void release(Bundle param, IAiResultCallback callback);

    /**
     * checkSupport
     *
     * @param param param
     * @return Bundle
     */
    Bundle checkSupport(Bundle param);
}
