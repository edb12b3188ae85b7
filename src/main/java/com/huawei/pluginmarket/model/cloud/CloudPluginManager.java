/*
 * Single process-wide entry point for the plugin market, created lazily on the application
 * context. Creating it sets up the downloader client, a PluginCloudManager used as installer, and
 * a global RxJava error handler. Basic-info queries reuse a name-sorted cloud plugin list cached
 * under lock, and fetch it through PluginCategorySubscriber only while the cache is empty;
 * QueryPageObserver then fills the cache and enqueues a page task. Detail queries build a
 * DetailQueryTask, prepare it and enqueue it on the shared QueryThreadManager, while install and
 * uninstall go straight to the installer.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.mode3.PluginDetailCallback;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.PluginManager;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleCreate;

import java.util.ArrayList;
import java.util.Comparator;

import plugin.market.PluginLog;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class CloudPluginManager {

    static final String LOG_TAG = "PluginMarket_".concat(CloudPluginManager.class.getSimpleName());

    /**
     * Orders by plugin name; when either name is null, the pair is treated as equal instead of
     * throwing.
     */
    static final Comparator<CloudPluginInfo> PLUGIN_NAME_COMPARATOR = new Comparator() {
        @Override
        public final int compare(@NonNull Object obj, @NonNull Object obj2) {
            CloudPluginInfo plugin = (CloudPluginInfo) obj;
            CloudPluginInfo other = (CloudPluginInfo) obj2;
            if (plugin.getPluginName() == null || other.getPluginName() == null) {
                return 0;
            }
            return plugin.getPluginName().compareTo(other.getPluginName());
        }
    };

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile CloudPluginManager instance;

    Context context;

    PluginCloudManager installer;

    /**
     * Guards cachedPlugins, which QueryPageObserver also reads and fills.
     */
    final Object lock = new Object();

    /**
     * Name-sorted cloud list; empty means it has not been fetched yet or was cleared by
     * clearCache.
     */
    ArrayList<CloudPluginInfo> cachedPlugins;

    private CloudPluginManager(Context context2) {
        this.context = context2;
        PluginDownloader.DownloaderHolder.INSTANCE.initClient(this.context);
        this.installer = new PluginCloudManager();
        this.installer.init(this.context);
        this.cachedPlugins = new ArrayList<>(0);
        // Replaces RxJava's global error handler, so undeliverable errors, for example after
        // disposal, are logged as warnings instead of reaching the thread's uncaught-exception
        // handler.
        RxJavaPlugins.setErrorHandler(new ErrorLogConsumer());
    }

    public static void logDisposedError(Throwable th) {
        String msg = "observable is disposed while accept exception " + th.getMessage();
        PluginLog.warn(LOG_TAG, msg);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static CloudPluginManager getInstance(@NonNull Context context2) {
        if (instance == null) {
            synchronized (CloudPluginManager.class) {
                if (instance == null) {
                    instance = new CloudPluginManager(context2.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final ArrayList<BasicPluginInfo> getPluginInfos() {
        String[] plugins = PluginManager.getPluginNames(this.context);
        ArrayList<BasicPluginInfo> result = new ArrayList<>(plugins.length);
        for (String plugin : plugins) {
            // Passes version 0 and a null theme. Names with no local info are skipped, so the
            // result can be shorter than the name list.
            LocalPluginInfo.create(this.context, plugin, null, 0L).ifPresent(new ConsumerAdapter(result, 1));
        }
        return result;
    }

    public final void clearCache() {
        synchronized (this.lock) {
            this.cachedPlugins.clear();
        }
    }

    public final void installPlugin(@NonNull String plugin, int downloadType, @NonNull PluginInstallStateListener listener) {
        String[] strArr = {plugin};
        String logTag = LOG_TAG;
        PluginLog.infoFormat(logTag, "install plugin {}", strArr);
        ArrayList plugins = new ArrayList(1);
        plugins.add(plugin);
        int tag = 9;
        // Bit 2 of downloadType adds flags 2 and 1 to the base tag 9. For example, downloadType 2
        // gives 9|2|1 = 11, while downloadType 1 keeps 9.
        if ((downloadType & 2) == 2) {
            tag = (9 | 2) | 1;
        }
        PluginLog.debugFormat(logTag, "install plugin with tag {}", new Integer[]{tag});
        this.installer.startInstall(plugins, tag, listener);
    }

    public final void queryBasicInfo(@NonNull QueryBasicInfoCallback callback) {
        // A fresh sequence number per query becomes the id that the page task reports to the
        // callback.
        int threadId = QueryThreadManager.ThreadManagerHolder.INSTANCE.nextSequence();
        Single enqueue;
        synchronized (this.lock) {
            // The cache check and the choice of source happen under the lock, but the subscription
            // does not. QueryPageObserver fills the cache only if it is still empty, so
            // overlapping first queries do not duplicate entries.
            if (this.cachedPlugins.isEmpty()) {
                PluginCloudManager installerCaller = this.installer;
                ArrayList<String> deletes = new ArrayList<>(0);
                enqueue = new SingleCreate<>(new PluginCategorySubscriber(installerCaller, deletes));
            } else {
                enqueue = Single.just(this.cachedPlugins);
            }
        }
        enqueue.subscribe(new QueryPageObserver(this, callback, threadId));
    }

    /**
     * Same as the themed form but with a null theme; prepare runs on the calling thread before the
     * task is queued.
     */
    public final void queryDetailInfo(@NonNull String pluginId, @NonNull PluginDetailCallback callback) {
        int threadId = QueryThreadManager.ThreadManagerHolder.INSTANCE.nextSequence();
        DetailQueryTask task = new DetailQueryTask(threadId, pluginId, this.context, this.installer, callback);
        task.theme = null;
        task.prepare();
        QueryThreadManager.ThreadManagerHolder.INSTANCE.enqueue(task);
    }

    /**
     * Queries one plugin's detail like the form above, with the theme its resources are read in
     * (null for the default) and any detail callback.
     *
     * @param pluginId the plugin name
     * @param theme the theme for the plugin's resources, or null
     * @param callback receives the result
     */
    public final void queryDetailInfo(@NonNull String pluginId, Resources.Theme theme,
            @NonNull QueryDetailInfoCallback callback) {
        int threadId = QueryThreadManager.ThreadManagerHolder.INSTANCE.nextSequence();
        DetailQueryTask task = new DetailQueryTask(threadId, pluginId, this.context, this.installer, callback);
        task.theme = theme;
        task.prepare();
        QueryThreadManager.ThreadManagerHolder.INSTANCE.enqueue(task);
    }

    public final void uninstallPlugin(@NonNull String plugin, @NonNull PluginInstallStateListener listener) {
        String[] strArr = {plugin};
        String logTag = LOG_TAG;
        PluginLog.infoFormat(logTag, "unInstall plugin {}", strArr);
        ArrayList<String> unInstallPlugins = new ArrayList<>(1);
        unInstallPlugins.add(plugin);
        PluginLog.debugFormat(logTag, "uninstall plugin with tag {}", new Integer[]{9});
        this.installer.uninstall(unInstallPlugins, listener);
    }
}
