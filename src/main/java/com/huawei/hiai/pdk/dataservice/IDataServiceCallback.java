package com.huawei.hiai.pdk.dataservice;

import android.os.IInterface;

/**
 * 大数据对外数据服务异步回调接口
 */
public interface IDataServiceCallback extends IInterface {

    /**
     * 大数据异步回调接口
     *
     * @param data   回调数据
     */
    void onResult(String data);
}
