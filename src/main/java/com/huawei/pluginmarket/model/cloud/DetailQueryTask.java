/*
 * Loads one plugin's detail info and builds a DetailPluginInfo from it. prepare must run before
 * execute: it assembles a lazy RxJava Single chain that fetches basic info for the name and passes
 * it through NetworkCheckFunction and TaskDispatchFunction, and it records the current language.
 * execute subscribes under the QueryThreadManager executor lock and waits for notifyFinished to
 * set the active flag; if the flag is still unset after the wait, it reports -1001 through the
 * callback. The static helpers choose a refresh, media-only or cache-only source, load and parse
 * the cached XML, and turn the resulting pair into a DetailPluginInfo with install and
 * newer-version flags.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.mode3.PluginDetailCallback;

import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.PluginManager;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.single.SingleCreate;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;

import plugin.market.LanguageResolver;
import plugin.market.PluginFileUtils;
import plugin.market.PluginLog;
import plugin.market.SplitVersions;
import pluginInfo.XmlPluginInfo;

final class DetailQueryTask extends QueryTask{
    static final String LOG_TAG = "PluginMarket_" + DetailQueryTask.class.getSimpleName();
    private String pluginName;
    /**
     * Set by prepare; execute refuses to run while this is still null.
     */
    private Single<DetailPluginInfo> detailObservable;
    QueryDetailInfoCallback callback;

    DetailQueryTask(int id, @NonNull String pluginName, @NonNull Context context,
                    @NonNull PluginCloudManager client, @NonNull PluginDetailCallback callback) {
        super(id, context, client);
        this.pluginName = pluginName;
        this.callback = callback;
    }

    /**
     * Same as above for any detail callback, so a caller can take the result in its own form.
     */
    DetailQueryTask(int id, @NonNull String pluginName, @NonNull Context context,
                    @NonNull PluginCloudManager client, @NonNull QueryDetailInfoCallback callback) {
        super(id, context, client);
        this.pluginName = pluginName;
        this.callback = callback;
    }
    
    /**
     * Builds the lazy query chain, which does not run until execute subscribes. The name is
     * wrapped in a one-element list because PluginNameSubscriber takes a list of names.
     */
    final void prepare() {
        List<String> pluginNames = new ArrayList<>(1);
        pluginNames.add(pluginName);
        SingleCreate basicObservable = new SingleCreate<>(new PluginNameSubscriber(this.cloudClient, (ArrayList) pluginNames));
        Function<List<CloudPluginInfo>, CloudPluginInfo> basicInfoFunction = basicInfos -> {
            PluginLog.infoFormat(LOG_TAG, "query detail info for {}", pluginName);
            // Fails with code -11 when the cloud returned nothing or its first entry belongs to
            // another plugin. An exception thrown inside a map function makes the Single emit an
            // error, so the later stages are skipped.
            if (basicInfos.isEmpty() || !pluginName.equals(basicInfos.get(0).getPluginName())) {
                PluginLog.error(LOG_TAG, "no basic info for " + pluginName);
                throw new PluginUpdateException(taskId, -11,
                        "no basic info " + pluginName);
            }
            return basicInfos.get(0);
        };
        Single<CloudPluginInfo> basicInfoSource = new SingleMap<>(basicObservable, basicInfoFunction);
        Single checkedBasicSource = new SingleFlatMap<>(basicInfoSource, new NetworkCheckFunction(this));
        Single<DetailPluginInfo> finalSource
                = new SingleMap<>(checkedBasicSource, new TaskDispatchFunction(this, 0));
        this.detailObservable = finalSource;
        // This language is passed to XmlPluginInfo in loadDetailInfo, so it is fixed at prepare
        // time.
        this.label = LanguageResolver.getLanguage();
    }

    @Override
    public final void execute() {
        PluginLog.infoFormat(LOG_TAG, "detail info task {} plugin {} start.", taskId, pluginName);
        if (detailObservable == null) {
            throw new IllegalStateException("must call prepare firstly");
        }
        // lock executor
        QueryThreadManager.ThreadManagerHolder.INSTANCE.lockExecutor();
        {
            // active is cleared before subscribing, so only a notifyFinished call made for this
            // subscription counts as completion.
            this.active = false;
            detailObservable.subscribe(new DetailInfoObserver(this));
            // If subscribe returned before completion, finished marks that this thread is waiting,
            // and notifyFinished checks it to decide whether to unblock. The flag is cleared once
            // the wait ends.
            if (!this.active) { // wait for loading detail info finished.
                this.finished = true;
                QueryThreadManager.ThreadManagerHolder.INSTANCE.blockExecutor();
                this.finished = false;
            }
            // If active is still false after the wait, the query never signalled completion, so
            // the callback gets -1001 with no result.
            if (!this.active) {
                PluginLog.info(LOG_TAG, "thread wait finished.");
                callback.onResult(taskId, -1001,
                        "query failed", Optional.empty());
            }
        }
        QueryThreadManager.ThreadManagerHolder.INSTANCE.unlockExecutor();
        // unlock executor
        PluginLog.infoFormat(LOG_TAG, "detail info task {} plugin {} end.", taskId, pluginName);
    }

    // marks the query as done and wakes execute() if it is waiting
    static void notifyFinished(DetailQueryTask task) {
        // Takes the same executor lock that execute holds around its check-then-block sequence.
        QueryThreadManager.ThreadManagerHolder.INSTANCE.lockExecutor();
        task.active = true;
        // Unblocks only when execute is already waiting; otherwise active being true makes execute
        // skip the wait entirely.
        if (task.finished) {
            QueryThreadManager.ThreadManagerHolder.INSTANCE.unblockExecutor();
        }
        QueryThreadManager.ThreadManagerHolder.INSTANCE.unlockExecutor();
    }

    /**
     * Chooses one of three sources based on cache state. If the info is stale, info and media are
     * deleted and refetched through FileFetchFunction. If the info is current but media is not
     * ready, only media is deleted, refetched through MediaFileFunction and mapped by
     * DetailInstallFunction. Otherwise the cached XML is loaded from the basic info already in
     * hand, with no cloud query.
     */
    public static Single prepareUpdateSource(DetailQueryTask task, String name, CloudPluginInfo basicInfo) {
        boolean base = PluginFileUtils.needsUpdate(task.context, basicInfo);
        Single updateSource;
        if (base) {
            PluginLog.infoFormat(LOG_TAG, "need to update cache for {}", name);
            PluginFileUtils.deleteInfoAndMedia(task.context, name);
            Single strObservable = task.queryDetailInfo(name);
            FileFetchFunction fetchFunction = new FileFetchFunction(task, name, basicInfo);
            updateSource = new SingleFlatMap<>(strObservable, fetchFunction);
        } else {
            PluginLog.infoFormat(LOG_TAG, "no need to update xml for {}", name);
            String pluginName = basicInfo.getPluginName();
            boolean basic = PluginFileUtils.isMediaNotReady(task.context, pluginName);
            if (basic) {
                PluginLog.infoFormat(LOG_TAG, "need to update media for {}", pluginName);
                PluginFileUtils.deleteMedia(task.context, pluginName);
                Single originObservable = task.queryDetailInfo(pluginName);
                MediaFileFunction mediaFunction = new MediaFileFunction(task);
                SingleFlatMap intermediateSource
                        = new SingleFlatMap<>(originObservable, mediaFunction);
                DetailInstallFunction installFunction = new DetailInstallFunction(task, pluginName, basicInfo);
                updateSource = new SingleMap<>(intermediateSource, installFunction);
            } else {
                PluginLog.infoFormat(LOG_TAG, "no need to update media for {}", pluginName);
                Function<CloudPluginInfo, XmlPluginInfo> loadFunction = task::loadDetailInfo;
                SingleMap infoObservable = new SingleMap<>(Single.just(basicInfo), loadFunction);
                Function<XmlPluginInfo, Pair> pairFunction = loaded -> new Pair<>(basicInfo, loaded);
                updateSource = new SingleMap<>(infoObservable, pairFunction);
            }
        }
        return updateSource;
    }

    /**
     * Marks the media as present, then loads the cached XML and pairs it with the basic info;
     * queryDetailPair below does the same steps.
     */
    public static Pair queryDetailPairCached(DetailQueryTask task, String name, CloudPluginInfo basicInfo) {
        PluginFileUtils.markMediaExists(task.context, name);
        XmlPluginInfo xmlInfo = task.loadDetailInfo(basicInfo);
        return new Pair(basicInfo, xmlInfo);
    }

    public static Pair queryDetailPair(DetailQueryTask task, String name, CloudPluginInfo basicInfo) {
        PluginFileUtils.markMediaExists(task.context, name);
        XmlPluginInfo xmlInfo = task.loadDetailInfo(basicInfo);
        return new Pair(basicInfo, xmlInfo);
    }

    @SneakyThrows
    private XmlPluginInfo loadDetailInfo(CloudPluginInfo basicInfo) {
        String name = basicInfo.getPluginName();
        String xmlPath = getChangelogPath(basicInfo.getPluginName());
        XmlPluginInfo xmlPluginInfo = new XmlPluginInfo(xmlPath, label, this.context, basicInfo.getPluginCategory());
        Optional<Path> mediaPath = PluginFileUtils.getMediaDir(this.context, name);
        // A missing media directory and a failed parse2 both end in a PluginUpdateException with
        // code -11.
        if (mediaPath.isPresent()) {
            xmlPluginInfo.setExtendPath(mediaPath.get().toString());
        } else {
            throw new PluginUpdateException(this.taskId,
                    -11,
                    "no media dir");
        }
        if (!xmlPluginInfo.parse2()) {
            throw new PluginUpdateException(this.taskId,
                    -11,
                    "no provider for xml " + xmlPath);
        }
        return xmlPluginInfo;
    }

    @SneakyThrows
    public static DetailPluginInfo toDetailPluginInfo(DetailQueryTask task, Pair detailPair) {
        if (!task.pluginName.equals(((CloudPluginInfo) detailPair.first).getPluginName())) {
            PluginLog.error(LOG_TAG, "no provider for " + task.pluginName);
            throw new PluginUpdateException(task.taskId, -11,
                    "no provider of " + task.pluginName);
        }
        CloudPluginInfo basicInfo = (CloudPluginInfo) detailPair.first;
        XmlPluginInfo parsedInfo = (XmlPluginInfo) detailPair.second;
        PluginLog.debug(parsedInfo, LOG_TAG);
        // Install state comes from the names PluginManager reports. A newer version exists when
        // the plugin is not installed or its cloud version code is larger: cloud 12 against
        // installed 10 gives true, while 10 against 10 gives false.
        boolean isInstalled = SplitVersions.containsString(task.pluginName, PluginManager.getPluginNames(task.context));
        boolean hasNewerVersion = !isInstalled ||
                (basicInfo.getVersionCode() > SplitVersions.getSplitVersionCode(task.context, task.pluginName));
        DetailPluginInfo detailPluginInfo = new DetailPluginInfoImpl(parsedInfo, isInstalled, hasNewerVersion);
        return detailPluginInfo;
    }
}
