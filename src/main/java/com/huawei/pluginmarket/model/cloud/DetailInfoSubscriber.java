/*
 * Defers a cloud detail query until a Single is subscribed, then passes the stored manager, the
 * plugin name list and the emitter to PluginCloudManager.queryPluginDetailAsync.
 */
package com.huawei.pluginmarket.model.cloud;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class DetailInfoSubscriber implements SingleOnSubscribe {
    public final PluginCloudManager owner;
    public final List pluginNames;

    public DetailInfoSubscriber(PluginCloudManager owner, ArrayList arrayList) {
        this.owner = owner;
        this.pluginNames = arrayList;
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        // Runs on each subscription, so every subscriber to the wrapping Single starts its own
        // query.
        PluginCloudManager.queryPluginDetailAsync(owner, pluginNames, singleEmitter);
    }
}
