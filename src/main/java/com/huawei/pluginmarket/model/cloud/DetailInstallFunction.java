/*
 * Rx mapping step bound to one task, plugin name and cloud entry. It ignores the incoming value
 * and returns DetailQueryTask.queryDetailPairCached for those three, so the upstream only decides
 * when the lookup runs.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.functions.Function;

public final class DetailInstallFunction implements Function {

    public final DetailQueryTask owner;

    public final String pluginName;

    public final CloudPluginInfo pluginInfo;

    public DetailInstallFunction(DetailQueryTask owner, String pluginName, CloudPluginInfo pluginInfo) {
        this.owner = owner;
        this.pluginName = pluginName;
        this.pluginInfo = pluginInfo;
    }

    @Override
    public final Object apply(Object obj) {
        return DetailQueryTask.queryDetailPairCached(this.owner, this.pluginName, this.pluginInfo);
    }
}
