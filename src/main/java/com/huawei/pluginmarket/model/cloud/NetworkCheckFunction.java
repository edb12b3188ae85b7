/*
 * First stage of a detail query for one cloud entry: it checks that the task's context has a
 * connected active network, treating a null context as none. Without one, it returns a Single that
 * fails with PluginUpdateException status -1001. Otherwise it continues with
 * DetailQueryTask.prepareUpdateSource for the entry's plugin name.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.single.SingleError;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

public final class NetworkCheckFunction implements Function {

    public final DetailQueryTask owner;

    public NetworkCheckFunction(DetailQueryTask owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        boolean isAvailable;
        CloudPluginInfo remoteInfo = (CloudPluginInfo) obj;
        DetailQueryTask downloadListener = this.owner;
        Context context = downloadListener.context;
        if (context != null) {
            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            isAvailable = activeNetwork != null && activeNetwork.isConnected();
        } else {
            isAvailable = false;
        }
        if (!isAvailable) {
            // The exception is created while this function runs, and the Single emits that same
            // instance to whoever subscribes.
            Supplier supplier = Functions.justSupplier(new PluginUpdateException(downloadListener.taskId, -1001, "network not available"));
            return new SingleError<>(supplier);
        }
        String pluginName = remoteInfo.getPluginName();
        // Wrapping the entry in Single.just and flat-mapping it defers prepareUpdateSource until
        // the returned Single is subscribed.
        Single single = Single.just(remoteInfo);
        Function function = (Function<CloudPluginInfo, Single>) cloudInfo -> DetailQueryTask.prepareUpdateSource(downloadListener,
                pluginName, cloudInfo);
        return new SingleFlatMap<>(single, function);
    }
}
