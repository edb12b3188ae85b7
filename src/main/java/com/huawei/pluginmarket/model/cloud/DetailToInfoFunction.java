/*
 * Maps one plugin detail item to a follow-up stream. It asks the shared BasicInfoQueryTask to
 * download the INFO file for that detail, then maps the download result through
 * InfoAfterDetailFunction. That function runs queryPluginInfo for the same task and
 * CloudPluginInfo.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.functions.Function;

public final class DetailToInfoFunction implements Function {

    public final BasicInfoQueryTask queryHelper;
    public final CloudPluginInfo pluginInfo;

    public DetailToInfoFunction(BasicInfoQueryTask queryHelper, CloudPluginInfo cloudPluginInfo) {
        this.queryHelper = queryHelper;
        this.pluginInfo = cloudPluginInfo;
    }

    @Override
    public final Object apply(Object o) {
        // The cast assumes the upstream emits CloudPluginDetailInfo items; any other item type
        // throws ClassCastException here.
        CloudPluginDetailInfo cloudPluginDetailInfo = (CloudPluginDetailInfo) o;
        QueryTask.FileType mFileType = QueryTask.FileType.INFO;
        BasicInfoQueryTask helper = queryHelper;

        // map is the chaining call on the download result; its output feeds InfoAfterDetailFunction.
        return helper.downloadByType(cloudPluginDetailInfo, mFileType).map(new InfoAfterDetailFunction(helper, pluginInfo));
    }
}
