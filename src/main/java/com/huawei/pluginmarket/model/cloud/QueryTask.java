/*
 * Base for background query tasks that fetch plugin data from the cloud through RxJava Singles.
 * Subclasses implement execute and build chains from the helpers here. queryDetailInfo fetches one
 * plugin's CloudPluginDetailInfo through PluginCloudManager. downloadByType turns that info into a
 * Single that creates a temp zip, downloads the changelog or media archive into it, and unzips it
 * into the plugin's cache dir. Failures raised in this class are PluginUpdateExceptions carrying
 * the task id, so subscribers can map them to a task.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.pluginmanager.CloudPluginDetailInfo;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.single.SingleCreate;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import pluginInfo.PluginInfo;

import plugin.market.PluginFileUtils;
import plugin.market.PluginLog;

abstract class QueryTask {
    private static final String TAG = "PluginMarket_" + QueryTask.class.getSimpleName();
    Disposable disposable;
    String label;
    PluginCloudManager cloudClient;
    /**
     * Shared per task for sorting PluginInfo lists by name, with unnamed entries first.
     */
    final Comparator<PluginInfo> comparator= new PluginNameComparator();
    @Nullable
    Resources.Theme theme;
    boolean active;
    Context context;
    int taskId;
    boolean finished;

    /**
     * Selects which archive to fetch: MEDIA uses the media URL, digest and directory, while INFO
     * uses the changelog ones.
     */
    enum FileType {
        MEDIA,
        INFO
    };
    /**
     * Static, with the task passed in, so the lambda in downloadByType can call it and tag the
     * error with that task's id. The file is created in the default temp directory.
     */
    static String createTempZipPath(QueryTask task) throws PluginUpdateException {
        Path tempZip;
        try {
            tempZip = Files.createTempFile("tmp", ".zip");
        } catch (IOException e) {
            PluginLog.error(TAG, "create download tmp file failed.");
            throw new PluginUpdateException(task.taskId,
                    -11, "create download tmp file failed.");
        }
        return tempZip.toString();
    }

    /**
     * Extracts the downloaded zip into the plugin's info or media cache dir and returns that
     * directory's path. The zip is deleted both when no cache dir is found and after any unzip
     * attempt, and an unzip failure throws after the deletion.
     */
    static String unzipToCacheDir(QueryTask task, FileType fileType, String pluginName, String tmpPath) throws PluginUpdateException {
        Optional<Path> destDir = Optional.empty();
        switch (fileType) {
            case INFO:
                destDir = PluginFileUtils.getInfoDir(task.context, pluginName);
                break;
            case MEDIA:
                destDir = PluginFileUtils.getMediaDir(task.context, pluginName);
                break;
            // Not reached with the two enum constants; if it were, destDir would stay empty and
            // the missing-directory branch below would throw.
            default:
                PluginLog.error(TAG, "shouldn't be here");
                break;
        }
        // Built before the directory check so the temp zip can be removed even when there is
        // nowhere to extract it.
        Path zipPath = Paths.get(tmpPath, new String[0]);
        if (!destDir.isPresent()) {
            PluginLog.error(TAG, "cache path not exists");
            PluginFileUtils.deleteRecursively(zipPath.toFile());
            throw new PluginUpdateException(task.taskId, -11,
                    "get cache dir failed for " + pluginName);
        }
        boolean unzipResult = PluginFileUtils.unzipTo(zipPath, destDir.get());
        PluginFileUtils.deleteRecursively(zipPath.toFile());
        if (unzipResult) {
            return destDir.get().toString();
        }
        throw new PluginUpdateException(task.taskId, -11, "unzip failed");
    }

    /**
     * Tasks start active and unfinished. taskId becomes the id of each PluginUpdateException
     * thrown in this class.
     */
    QueryTask(int taskId, @NonNull Context context, @NonNull PluginCloudManager cloudClient) {
        this.taskId = taskId;
        this.cloudClient = cloudClient;
        this.context = context;
        this.active = true;
        this.finished = false;
    }

    /**
     * Called on the query thread by QueryThreadManager's handler when this task's message is
     * processed.
     */
    abstract void execute();

    // Creates a temp zip path, downloads the file into it, then unzips it into the plugin's cache dir.
    final Single<String> downloadByType(CloudPluginDetailInfo info, FileType fileType) {
        String pluginName = info.getPluginName();
        String url = null;
        String sha256 = null;
        switch (fileType) {
            case INFO:
                url = info.getChangelogUrl();
                sha256 = info.getChangelogSha256();
                break;
            case MEDIA:
                url = info.getMediaUrl();
                sha256 = info.getMediaSha256();
                break;
            // With an unknown type, url and sha256 stay null.
            default:
                PluginLog.error(TAG, "shouldn't be here");
                break;
        }
        // Single.just(1) only seeds the chain and its value is ignored, so the temp file is
        // created at subscription time rather than when this method is called.
        SingleMap<Integer, String> tempPath = new SingleMap<>(Single.just(1), round -> createTempZipPath(this));
        // Effectively-final copies so the lambdas below can capture the values chosen by the
        // switch.
        String finalUrl = url;
        String finalSha256 = sha256;
        Function<String, Single<String>> download = filePath -> {
            // Free space is checked after the temp file exists, and the exception ends the chain
            // before any download starts.
            if (!PluginFileUtils.hasEnoughSpace(context)) {
                PluginLog.error(TAG, "storage not enough");
                throw new PluginUpdateException(taskId, -5,
                        "storage not enough.");
            }
            // All tasks share one downloader and its OkHttpClient, so initClient must have run
            // before any download can succeed.
            PluginDownloader downloader = PluginDownloader.DownloaderHolder.INSTANCE;
            // The download runs synchronously inside subscribe, so it happens on whatever thread
            // or scheduler the returned Single is subscribed on.
            SingleOnSubscribe<String> subscribe = emitter -> PluginDownloader.downloadFile(downloader, finalUrl,
                    filePath, finalSha256, emitter);
            return new SingleCreate<>(subscribe);
        };
        // The stages run in order: create the temp path, download into it, then unzip. Each stage
        // starts only after the previous one emits, and an error skips the rest.
        SingleFlatMap<String, String> downloaded = new SingleFlatMap<>(tempPath, download);
        // The final value is the cache directory path, not the zip path, which unzipToCacheDir has
        // already deleted.
        return new SingleMap<>(downloaded, filePath -> unzipToCacheDir(this, fileType, pluginName,
                filePath));
    }

    /**
     * An absent cached changelog path becomes a PluginUpdateException rather than an empty result,
     * so the caller's Single fails.
     */
    final String getChangelogPath(String pluginName) throws PluginUpdateException {
        Optional<String> changeLogPath = PluginFileUtils.getPluginInfoFile(context, pluginName);
        if (!changeLogPath.isPresent()) {
            PluginLog.error(TAG, "no cache changelog path for plugin " + pluginName);
            throw new PluginUpdateException(taskId, -11,
                    "no cache path for plugin");
        }
        return changeLogPath.get();
    }

    /**
     * Wraps a cloud detail query for a single name: DetailInfoSubscriber starts the request on
     * subscription, and the map step checks the reply.
     */
    final Single<CloudPluginDetailInfo> queryDetailInfo(String pluginName) {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(pluginName);
        SingleCreate<List> create = new SingleCreate<List>(new DetailInfoSubscriber(this.cloudClient, list));
        Function<List, CloudPluginDetailInfo> function = list2 -> {
            // Only the first element is used, and the reply fails if it is empty or starts with
            // another plugin. For a query for "foo", a reply of [] or ["bar"] throws, while
            // ["foo", ...] returns the "foo" entry.
            if (list2.size() == 0
                    || !((CloudPluginDetailInfo) list2.get(0)).getPluginName().equals(
                    pluginName)) {
                PluginLog.error(TAG, "no detail info for " + pluginName);
                throw new PluginUpdateException(taskId, -11,
                        "no detail info of " + pluginName);
            }
            return (CloudPluginDetailInfo) list2.get(0);
        };
        return new SingleMap<>(create, function);
    }
}
