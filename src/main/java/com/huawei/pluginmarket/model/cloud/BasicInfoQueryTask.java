/*
 * Turns one page of cloud plugin entries into parsed plugin descriptions for a basic-info query,
 * marking each as installed or not and whether the cloud copy is newer. prepare must run first. It
 * loads local info for entries whose names match installed plugins and checks the network. It then
 * builds pendingBuffer, a stream that refreshes each entry's cache when needed and gathers all
 * results into one list sized to the page. execute subscribes a PluginQueryObserver to that stream
 * under the executor lock and waits until signalComplete sets active; if the wait ends without
 * that signal, it reports failure -1001 to the callback.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.huawei.camera2.uiservice.renderer.TabBarConsumer;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.PluginManager;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;
import plugin.market.LanguageResolver;
import plugin.market.PluginFileUtils;
import plugin.market.PluginLog;
import plugin.market.SplitVersions;
import pluginInfo.PluginInfo;
import pluginInfo.XmlPluginInfo;

final class BasicInfoQueryTask extends QueryTask {

    static final String LOG_TAG = "PluginMarket_".concat(BasicInfoQueryTask.class.getSimpleName());

    /**
     * Private copy of the caller's list, so later changes to the caller's list do not alter the
     * page; its size also sets the buffer count in prepare.
     */
    private ArrayList<CloudPluginInfo> pluginInfos;

    /**
     * Local info for the page's installed plugins, searched by name in collectQueryResult.
     */
    ArrayList<BasicPluginInfo> installedPlugins;

    QueryBasicInfoCallback callback;

    /**
     * Stream built by prepare; execute throws IllegalStateException while it is still null.
     */
    private Observable<List<PluginInfo>> pendingBuffer;

    /**
     * Results appended by collectQueryResult, one per parsed plugin.
     */
    ArrayList<BasicPluginInfo> taskResults;

    BasicInfoQueryTask(int threadId, @NonNull Context context, @NonNull PluginCloudManager cloudClient,
            @NonNull ArrayList<CloudPluginInfo> pluginInfos, @NonNull QueryBasicInfoCallback callback) {
        super(threadId, context, cloudClient);
        this.pluginInfos = new ArrayList<>(pluginInfos.size());
        this.pluginInfos.addAll(pluginInfos);
        this.taskResults = new ArrayList<>(pluginInfos.size());
        this.installedPlugins = new ArrayList<>(pluginInfos.size());
        this.callback = callback;
    }

    /**
     * Builds the Single for one entry. When PluginFileUtils.needsUpdate reports the cache as
     * stale, the cached files are deleted and the detail is fetched again and mapped by
     * DetailToInfoFunction. Otherwise the cached XML is parsed at once, so a parse failure is
     * thrown out of this call; inside flatMapSingle's mapper that surfaces as an error on the
     * stream.
     */
    public static Single refreshCacheIfNeeded(BasicInfoQueryTask basicInfoQueryTask, CloudPluginInfo info) {
        String pluginName = info.getPluginName();
        if (PluginFileUtils.needsUpdate(basicInfoQueryTask.context, info)) {
            PluginLog.infoFormat(LOG_TAG, "need to update cache for {}", new String[] {pluginName});
            // The delete runs while the stream is being assembled, before the detail query is
            // subscribed.
            PluginFileUtils.deleteInfoAndMedia(basicInfoQueryTask.context, pluginName);
            return new SingleFlatMap<>(basicInfoQueryTask.queryDetailInfo(pluginName),
                    new DetailToInfoFunction(basicInfoQueryTask, info));
        }
        PluginLog.infoFormat(LOG_TAG, "no need to update cache for {}", new String[] {pluginName});
        return Single.just(basicInfoQueryTask.createPluginInfo(info));
    }

    public static XmlPluginInfo queryPluginInfo(BasicInfoQueryTask basicInfoQueryTask, CloudPluginInfo info) {
        return basicInfoQueryTask.createPluginInfo(info);
    }

    /**
     * Finds the installed entry with the same name by a linear scan, where the first match wins,
     * then derives the flags. Example: cloud version 5 against installed 4 gives isInstalled true
     * and hasNewerVersion true; cloud 4 against installed 4 gives hasNewerVersion false; no match
     * gives isInstalled false and hasNewerVersion true. plugin.getName() must be present, because
     * get() throws NoSuchElementException on an empty Optional.
     */
    static void collectQueryResult(BasicInfoQueryTask basicInfoQueryTask, PluginInfo plugin) {
        boolean isInstalled = false;
        String pluginName = plugin.getName().get();
        Iterator<BasicPluginInfo> it = basicInfoQueryTask.installedPlugins.iterator();
        Optional<BasicPluginInfo> installed;
        while (true) {
            if (it.hasNext()) {
                BasicPluginInfo next = it.next();
                if (pluginName.equals(next.getPluginName().orElse(null))) {
                    installed = Optional.of(next);
                    break;
                }
            } else {
                installed = Optional.empty();
                break;
            }
        }
        BasicPluginInfo local = installed.orElse(null);
        if (local != null) {
            isInstalled = true;
        }
        // 1 only when an installed copy exists and the cloud version code is strictly greater than
        // its version code.
        int isNewerThanInstalled = (local == null || plugin.getVersionCode() <= local.getVersionCode()) ? 0 : 1;
        // Plugins that are not installed also count as having a newer version.
        boolean hasNewerVersion = !(isInstalled && isNewerThanInstalled == 0);
        PluginInfoWrapper pluginInfoWrapper = new PluginInfoWrapper(plugin, isInstalled, hasNewerVersion);
        PluginLog.debug("onNext pluginName = " + plugin.getName().get()
                + ", isInstalled = " + isInstalled
                + ", hasNewerVersion = " + hasNewerVersion, LOG_TAG);
        basicInfoQueryTask.taskResults.add(pluginInfoWrapper);
    }

    /**
     * Runs under the executor lock and sets active so that execute knows the stream finished. It
     * unblocks the executor only when execute has set finished, which it does just before waiting.
     * If this signal comes first, execute sees active and skips the wait entirely.
     */
    static void signalComplete(BasicInfoQueryTask basicInfoQueryTask) {
        QueryThreadManager.ThreadManagerHolder.INSTANCE.lockExecutor();
        basicInfoQueryTask.active = true;
        if (basicInfoQueryTask.finished) {
            QueryThreadManager.ThreadManagerHolder.INSTANCE.unblockExecutor();
        }
        QueryThreadManager.ThreadManagerHolder.INSTANCE.unlockExecutor();
    }

    /**
     * Parses the cached XML at getChangelogPath in the language held by label, which prepare sets.
     * A failed parse is thrown as PluginUpdateException with status -11; SneakyThrows lets it
     * escape without being declared.
     */
    @SneakyThrows
    private XmlPluginInfo createPluginInfo(CloudPluginInfo info) {
        String cache = getChangelogPath(info.getPluginName());
        XmlPluginInfo pluginInfo = new XmlPluginInfo(cache, label, context, info.getPluginCategory());
        if (pluginInfo.parse2()) {
            return pluginInfo;
        }
        throw new PluginUpdateException(taskId, -11, "no provider for xml " + cache);
    }

    @Override
    final void execute() {
        if (pendingBuffer == null) {
            throw new IllegalStateException("must call prepare firstly");
        }
        PluginLog.infoFormat(LOG_TAG, "basic info task {} start to execute.", new Integer[] {taskId});
        // active is reset under the lock before subscribing, so a completion signalled during
        // subscribe is still seen by the checks below.
        QueryThreadManager.ThreadManagerHolder.INSTANCE.lockExecutor();
        active = false;
        pendingBuffer.subscribe(new PluginQueryObserver(this));
        // Wait until the observer signals completion, unless it already has.
        if (!active) {
            finished = true;
            QueryThreadManager.ThreadManagerHolder.INSTANCE.blockExecutor();
            finished = false;
        }
        // If active is still false after the wait, no completion signal arrived, so the query is
        // reported as failed with -1001.
        if (!active) {
            PluginLog.info(LOG_TAG, "thread wait finished.");
            callback.onComplete(taskId, -1001, "query failed");
        }
        QueryThreadManager.ThreadManagerHolder.INSTANCE.unlockExecutor();
        PluginLog.infoFormat(LOG_TAG, "basic info task {} end.", new Integer[] {taskId});
    }

    final void prepare() {
        ArrayList<CloudPluginInfo> enqueues;
        // Installed names only decide which entries get local info loaded; every page entry is
        // queued either way.
        String[] installedNames = PluginManager.getPluginNames(this.context);
        ArrayList<CloudPluginInfo> installedInfos = new ArrayList<>(0);
        ArrayList<CloudPluginInfo> enqueues2 = new ArrayList<>(1);
        Iterator<CloudPluginInfo> it = this.pluginInfos.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            enqueues = enqueues2;
            if (!hasNext) {
                break;
            }
            CloudPluginInfo info = it.next();
            PluginLog.debug("build add " + info.getPluginName(), LOG_TAG);
            enqueues.add(info);
            if (SplitVersions.containsString(info.getPluginName(), installedNames)) {
                installedInfos.add(info);
            }
            enqueues2 = enqueues;
        }
        Iterator<CloudPluginInfo> it2 = installedInfos.iterator();
        while (it2.hasNext()) {
            CloudPluginInfo cloudInfo = it2.next();
            // Local info is read with the cloud version code and the task's theme; an absent
            // result is skipped, and a present one goes to a TabBarConsumer built on
            // installedPlugins.
            Optional<BasicPluginInfo> local = LocalPluginInfo.create(this.context, cloudInfo.getPluginName(), this.theme, cloudInfo.getVersionCode());
            if (local.isPresent()) {
                PluginLog.debug("processInstalledPlugin " + local.get().getPluginName().orElse(null), LOG_TAG);
            }
            ArrayList<BasicPluginInfo> arrayList = this.installedPlugins;
            local.ifPresent(new TabBarConsumer(arrayList, 1));
        }
        // The network is checked only when something is queued. A null context or a missing or
        // disconnected active network turns the whole stream into one error with status -1001,
        // with no per-entry work.
        if (!enqueues.isEmpty()) {
            Context context = this.context;
            boolean isAvailable = false;
            if (context != null) {
                NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    isAvailable = true;
                }
            }
            if (!isAvailable) {
                PluginUpdateException exception = new PluginUpdateException(this.taskId, -1001, "network not available.");
                Observable source = Observable.error(exception);
                // Buffering by the page size makes a successful stream emit all results as one
                // list, because exactly that many entries are queued.
                this.pendingBuffer = source.buffer(this.pluginInfos.size());
                this.label = LanguageResolver.getLanguage();
                return;
            }
        }
        Observable source = Observable.fromIterable(enqueues).flatMapSingle(info -> refreshCacheIfNeeded(this, info));
        this.pendingBuffer = source.buffer(this.pluginInfos.size());
        // label must be set before execute subscribes, because createPluginInfo reads it when the
        // stream runs.
        this.label = LanguageResolver.getLanguage();
    }
}
