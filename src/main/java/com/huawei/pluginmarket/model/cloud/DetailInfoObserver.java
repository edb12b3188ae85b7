/*
 * Delivers a DetailQueryTask's Single result to the task's callback, calling notifyFinished on the
 * task first in both outcomes. Success reports status 0 with the detail. A PluginUpdateException
 * reports its own status and message, and any other throwable reports -11; both errors come with
 * an empty Optional. The subscription's Disposable is stored on the task.
 */
package com.huawei.pluginmarket.model.cloud;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Optional;

import plugin.market.PluginLog;

final class DetailInfoObserver implements SingleObserver {

    final DetailQueryTask owner;

    DetailInfoObserver(DetailQueryTask task) {
        this.owner = task;
    }

    @Override
    public final void onError(@NonNull Throwable th) {
        DetailQueryTask.notifyFinished(this.owner);
        if (th instanceof PluginUpdateException) {
            PluginUpdateException pe = (PluginUpdateException) th;
            PluginLog.warn(DetailQueryTask.LOG_TAG, "query detail info error " + pe.getMessage());
            this.owner.callback.onResult(this.owner.taskId, pe.mStatus, pe.getMessage(), Optional.empty());
            return;
        }
        PluginLog.error(DetailQueryTask.LOG_TAG, th.getMessage());
        this.owner.callback.onResult(this.owner.taskId, -11, "see pre logs.", Optional.empty());
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Stored on the task, so the task holds a handle to its running query.
        this.owner.disposable = disposable;
    }

    @Override
    public final void onSuccess(Object result) {
        DetailPluginInfo pluginDetail = (DetailPluginInfo) result;
        DetailQueryTask.notifyFinished(this.owner);
        PluginLog.debug(pluginDetail, DetailQueryTask.LOG_TAG);
        this.owner.callback.onResult(this.owner.taskId, 0, "successful", Optional.of(pluginDetail));
    }
}
