/*
 * Global RxJava error handler installed by CloudPluginManager; it passes each undeliverable
 * throwable to logDisposedError.
 */
package com.huawei.pluginmarket.model.cloud;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {

    @Override
    public final void accept(Object obj) {
        CloudPluginManager.logDisposedError((Throwable) obj);
    }
}
