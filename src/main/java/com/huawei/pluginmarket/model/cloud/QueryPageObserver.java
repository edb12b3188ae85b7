/*
 * Receives the full cloud plugin list for a basic-info query and, if the manager's cache is still
 * empty, caches it sorted by name. It then cuts one page from the cache starting at offset, all
 * under the manager's lock. An empty page completes the callback at once; otherwise a
 * BasicInfoQueryTask is built for the page, prepared and enqueued on QueryThreadManager. Errors
 * are logged and the callback is completed.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import plugin.market.PluginLog;

final class QueryPageObserver implements SingleObserver {

    final CloudPluginManager owner;

    final int offset;

    final int pageSize;

    final QueryBasicInfoCallback callback;

    final int requestId;

    final Resources.Theme theme;

    QueryPageObserver(CloudPluginManager pluginManager, QueryBasicInfoCallback queryCallback, int threadId) {
        this.owner = pluginManager;
        this.offset = 0;
        // Every observer built by this constructor reads the first page of up to nine entries,
        // with no theme.
        this.pageSize = 9;
        this.callback = queryCallback;
        this.requestId = threadId;
        this.theme = null;
    }

    @Override
    public final void onError(@NonNull Throwable e) {
        PluginLog.warn(CloudPluginManager.LOG_TAG, "error happens: " + e.getMessage());
        this.callback.onComplete(this.requestId, 0, "successful");
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onSuccess(@NonNull Object result) {
        // The cached list is paged, not this result, so a list cached by an earlier query takes
        // precedence over this one.
        List<CloudPluginInfo> originalList = (List<CloudPluginInfo>) result;
        synchronized (this.owner.lock) {
            if (this.owner.cachedPlugins.isEmpty()) {
                this.owner.cachedPlugins.addAll(originalList);
                this.owner.cachedPlugins.sort(CloudPluginManager.PLUGIN_NAME_COMPARATOR);
            }
            // Take one page of the cached list, clamped to its size.
            int size = this.owner.cachedPlugins.size();
            // Example: with 5 cached entries, offset 0 and page size 9, begin is 0 and end is 5;
            // with 20 entries, end is 9.
            int begin = this.offset > size ? size : this.offset;
            int end = this.offset + this.pageSize > size ? size : this.offset + this.pageSize;
            // The page is copied, so the task never holds a view into cachedPlugins.
            ArrayList<CloudPluginInfo> subList = new ArrayList<>(end - begin);
            subList.addAll(this.owner.cachedPlugins.subList(begin, end));
            if (subList.isEmpty()) {
                this.callback.onComplete(this.requestId, 0, "successful");
            } else {
                BasicInfoQueryTask task = new BasicInfoQueryTask(this.requestId, this.owner.context, this.owner.installer, subList, this.callback);
                task.theme = this.theme;
                // prepare runs here, under the manager's lock and before the task is queued,
                // because execute throws if it has not run.
                task.prepare();
                QueryThreadManager.ThreadManagerHolder.INSTANCE.enqueue(task);
            }
        }
    }
}
