/*
 * Two mapping steps chosen by kind. Kind 0 converts the incoming Pair to detail info through
 * DetailQueryTask.toDetailPluginInfo; any other kind ignores the input and returns
 * QueryTask.createTempZipPath for the bound task.
 */
package com.huawei.pluginmarket.model.cloud;

import android.util.Pair;

import io.reactivex.rxjava3.functions.Function;

public final class TaskDispatchFunction implements Function {

    public final int kind;

    public final QueryTask task;

    public TaskDispatchFunction(QueryTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        switch (this.kind) {
            case 0:
                return DetailQueryTask.toDetailPluginInfo((DetailQueryTask) this.task, (Pair) obj);
            default:
                return QueryTask.createTempZipPath(this.task);
        }
    }
}
