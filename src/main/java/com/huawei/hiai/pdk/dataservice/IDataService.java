package com.huawei.hiai.pdk.dataservice;

import android.os.IInterface;

/**
 * 大数据数据服务对外接口
 */
public interface IDataService extends IInterface {
    /**
     * 大数据数据上传接口
     *
     * @param metadata       元数据对象
     * @param idsCallBack    回调
     */
    void updateData(IdsEntitiesMetadata metadata, String appId,String jsonData, IDataServiceCallback idsCallBack);

    /**
     * 大数据数据删除接口
     *
     * @param metadata      元数据对象
     * @param idsCallBack   回调
     */
    void deleteData(IdsEntitiesMetadata metadata, IDataServiceCallback idsCallBack);
}
