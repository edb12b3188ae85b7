/*
 * Second stage of a detail download. Given the info download's result, which it ignores, it starts
 * the media download for the same detail entry and maps that through DetailLookupFunction, so the
 * detail pair is built only after both downloads. FileFetchFunction creates it once the info
 * download has started.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.functions.Function;

public final class DetailMediaFunction implements Function {

    public final DetailQueryTask owner;

    public final CloudPluginDetailInfo detailInfo;

    public final String pluginName;

    public final CloudPluginInfo pluginInfo;

    public DetailMediaFunction(CloudPluginDetailInfo detailInfo, CloudPluginInfo pluginInfo, DetailQueryTask task, String pluginName) {
        this.owner = task;
        this.detailInfo = detailInfo;
        this.pluginName = pluginName;
        this.pluginInfo = pluginInfo;
    }

    @Override
    public final Object apply(Object obj) {
        return this.owner.downloadByType(this.detailInfo, QueryTask.FileType.MEDIA).map(new DetailLookupFunction(this.owner, this.pluginName, this.pluginInfo));
    }
}
