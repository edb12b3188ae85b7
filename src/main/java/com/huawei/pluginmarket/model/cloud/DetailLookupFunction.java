/*
 * Rx mapping step that ignores its input and returns DetailQueryTask.queryDetailPair for the bound
 * task, plugin name and cloud entry. DetailMediaFunction maps the media download through it, so
 * the pair is built only after that download emits.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.functions.Function;

public final class DetailLookupFunction implements Function {

    public final DetailQueryTask owner;

    public final String pluginName;

    public final CloudPluginInfo pluginInfo;

    public DetailLookupFunction(DetailQueryTask owner, String pluginName, CloudPluginInfo pluginInfo) {
        this.owner = owner;
        this.pluginName = pluginName;
        this.pluginInfo = pluginInfo;
    }

    @Override
    public final Object apply(Object obj) {
        return DetailQueryTask.queryDetailPair(this.owner, this.pluginName, this.pluginInfo);
    }
}
