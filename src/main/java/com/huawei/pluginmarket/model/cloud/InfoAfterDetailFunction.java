/*
 * Step that runs after the INFO download: it discards the downloaded value and returns
 * BasicInfoQueryTask.queryPluginInfo for the stored task and CloudPluginInfo.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.functions.Function;

public final class InfoAfterDetailFunction implements Function {

    public final BasicInfoQueryTask queryHelper;
    public final CloudPluginInfo pluginInfo;

    public InfoAfterDetailFunction(BasicInfoQueryTask queryHelper, CloudPluginInfo cloudPluginInfo) {
        this.queryHelper = queryHelper;
        this.pluginInfo = cloudPluginInfo;
    }

    @Override
    public final Object apply(Object o) {
        // The argument o is not used; only the arrival of the download result triggers the query.
        return BasicInfoQueryTask.queryPluginInfo(queryHelper, pluginInfo);
    }
}
