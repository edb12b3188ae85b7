/*
 * Defers a cloud name query until a Single is subscribed, then passes the stored manager, the
 * plugin name list and the emitter to PluginCloudManager.queryPluginNameAsync.
 */
package com.huawei.pluginmarket.model.cloud;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class PluginNameSubscriber implements SingleOnSubscribe {
    public final PluginCloudManager owner;
    public final List pluginNames;

    public PluginNameSubscriber(PluginCloudManager owner, ArrayList arrayList) {
        this.owner = owner;
        this.pluginNames = arrayList;
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        // Runs on each subscription, so every subscriber to the wrapping Single starts its own
        // query.
        PluginCloudManager.queryPluginNameAsync(owner, pluginNames, singleEmitter);
    }
}
