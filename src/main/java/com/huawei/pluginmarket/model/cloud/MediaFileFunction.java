/*
 * Rx mapping step that starts the media-file download for the incoming CloudPluginDetailInfo on
 * the bound task and returns that download's Single to be flattened.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginDetailInfo;

import io.reactivex.rxjava3.functions.Function;

public final class MediaFileFunction implements Function {

    public final DetailQueryTask owner;

    public MediaFileFunction(DetailQueryTask owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        return this.owner.downloadByType((CloudPluginDetailInfo) obj, QueryTask.FileType.MEDIA);
    }
}
