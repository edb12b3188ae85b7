/*
 * Observer for the plugin info stream of a BasicInfoQueryTask that reads and writes that task's
 * fields. onSubscribe stores the Disposable in the task. onNext sorts each batch with the task's
 * comparator and collects every entry that has a name. Both terminal events call signalComplete
 * first and then report to the task's callback.
 */
package com.huawei.pluginmarket.model.cloud;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import pluginInfo.PluginInfo;
import plugin.market.PluginLog;

final class PluginQueryObserver implements Observer<List<PluginInfo>> {

    final BasicInfoQueryTask queryHelper;

    PluginQueryObserver(BasicInfoQueryTask queryHelper) {
        this.queryHelper = queryHelper;
    }

    @Override
    public final void onComplete() {

        BasicInfoQueryTask helper = queryHelper;

        // signalComplete runs before any callback, on this path and in onError.
        BasicInfoQueryTask.signalComplete(helper);

        for (BasicPluginInfo mPluginInfo : helper.taskResults) {
            PluginLog.debug("onComplete " + mPluginInfo,
                    BasicInfoQueryTask.LOG_TAG);
        }

        // On success, the collected taskResults go out as one partial result, followed by
        // onComplete with status 0 and "success".
        helper.callback.onPartialResult(helper.taskId, helper.taskResults);

        helper.callback.onComplete(helper.taskId, 0, "success");
    }

    @Override
    public final void onError(@NonNull Throwable e) {

        BasicInfoQueryTask helper = queryHelper;

        BasicInfoQueryTask.signalComplete(helper);

        // On error, installedPlugins are delivered instead of taskResults, and only when that list
        // is not empty.
        if (!helper.installedPlugins.isEmpty()) {

            for (BasicPluginInfo mPluginInfo : helper.installedPlugins) {
                PluginLog.debug("onError " + mPluginInfo,
                        BasicInfoQueryTask.LOG_TAG);
            }

            helper.callback.onPartialResult(helper.taskId, helper.installedPlugins);
        }

        // A PluginUpdateException reports its mStatus and message; any other throwable is logged
        // and reported as -11 with a generic message.
        if (e instanceof PluginUpdateException) {
            PluginUpdateException pluginUpdateException = (PluginUpdateException) e;
            PluginLog.warn(BasicInfoQueryTask.LOG_TAG, "query basic info error " + pluginUpdateException.getMessage());
            helper.callback.onComplete(helper.taskId, pluginUpdateException.mStatus, pluginUpdateException.getMessage());
        } else {
            PluginLog.error(BasicInfoQueryTask.LOG_TAG, e.getMessage());
            helper.callback.onComplete(helper.taskId, -11, "see pre logs.");
        }
    }

    @Override
    public final void onNext(@NonNull List<PluginInfo> pluginInfos) {

        BasicInfoQueryTask helper = queryHelper;

        // The sort reorders the emitted list in place before entries are collected, so collection
        // follows the comparator's order.
        pluginInfos.sort(helper.comparator);

        for (PluginInfo pluginInfo : pluginInfos) {
            // Entries without a name are skipped and never reach collectQueryResult.
            if (pluginInfo.getName().isPresent()) {
                BasicInfoQueryTask.collectQueryResult(helper, pluginInfo);
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // Storing the Disposable in the task lets the task cancel this stream.
        this.queryHelper.disposable = d;
    }
}
