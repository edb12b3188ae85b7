/*
 * Links cloud-delivered plugins across four parts: the cloud plugin manager, the shared
 * CloudPluginInfos registry, the progress model from getPluginInfoModelImpl, and the PluginLoader
 * that loads splits. Query methods convert cloud results with CovertPluginInfoUtil and merge them
 * into the registry. Install and uninstall requests move a plugin through numeric statuses in both
 * the registry and the model as callbacks arrive, and load or unload its split to match. State is
 * held in static fields filled by the first getInstance call, so that call must come before any
 * other method; setPluginLoader must run before splits can be added or removed.
 */
package com.huawei.camera2.plugin.mode;

import android.content.Context;

import com.huawei.camera2.plugin.PluginLoader;
import com.huawei.camera2.plugin.info.CloudPluginInfos;
import com.huawei.camera2.plugin.info.CovertPluginInfoUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfo;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.PluginInfoModelImpl;
import com.huawei.pluginmarket.model.cloud.BasicPluginInfo;
import com.huawei.pluginmarket.model.cloud.CloudPluginManager;
import com.huawei.pluginmarket.model.cloud.DetailLoadListener;
import com.huawei.pluginmarket.model.cloud.PluginInstallStateListener;
import com.huawei.pluginmarket.model.cloud.QueryBasicInfoCallback;
import com.huawei.pluginmarket.model.source.remote.RemotePluginInfoModel;
import com.huawei.pluginmarket.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExternalPluginManager
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", "LI_LAZY_INIT_STATIC",
        "SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class ExternalPluginManager {
    private static final String TAG = ExternalPluginManager.class.getSimpleName();
    private static final int MAX_ITEM_IN_EACH_PAGE = 9;
    // Upper bound passed with every progress update; an install progress report equal to it sets
    // registry status 2.
    private static final int TOTAL_PERCENT = 100;
    private static Context appContext;
    private static CloudPluginInfos cloudPluginInfos;
    private static CloudPluginManager cloudPluginManager;
    private static volatile ExternalPluginManager instance = null;
    private static volatile PluginInfoModel pluginInfoModel;
    private static PluginLoader pluginLoader;
    // Names with an install in progress. A copy-on-write list allows adds, removals and membership
    // checks from different threads without outside locking.
    private static List<String> toInstallPlugin = new CopyOnWriteArrayList<>();
    // Names with an uninstall in progress; isShownEnable reports these as hidden until the
    // uninstall result arrives.
    private static List<String> toRemovePlugin = new CopyOnWriteArrayList<>();
    // Once true, addPlugin tasks that have not yet run do nothing.
    private static boolean isDestroy = false;

    private ExternalPluginManager(Context context) {
        appContext = context;
        cloudPluginManager = CloudPluginManager.getInstance(context);
        cloudPluginInfos = CloudPluginInfos.getInstance();
    }

    private void addPlugin(String pluginName) {
        Log.debug(TAG, "addPlugin " + pluginName);
        // Loading is posted to the main thread, and pluginLoader and isDestroy are checked when
        // the task runs, not when it is posted. Removing before adding means a split that is
        // already loaded is loaded again.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (pluginLoader == null || isDestroy) {
                return;
            }
            pluginLoader.removeSplitPlugin(pluginName);
            pluginLoader.addSplitPlugin(pluginName);
        });
    }

    /**
     * getCloudPluginManager
     *
     * @return CloudPluginManager return CloudPluginManager
     */
    public static CloudPluginManager getCloudPluginManager() {
        return cloudPluginManager;
    }

    /**
     * getInstance
     *
     * @param context context
     * @return ExternalPluginManager
     */
    public static ExternalPluginManager getInstance(Context context) {
        // Only the first call builds the manager, so the context from that call is the one kept;
        // contexts passed later are ignored.
        if (instance == null) {
            instance = new ExternalPluginManager(context);
        }
        return instance;
    }

    private static PluginInfoModel getPluginInfoModelImpl() {
        if (pluginInfoModel == null) {
            // Built on first use from the context kept by getInstance.
            pluginInfoModel = PluginInfoModelImpl.getInstance(appContext, RemotePluginInfoModel.getInstance(appContext));
        }
        return pluginInfoModel;
    }

    private void removePlugin(String pluginName) {
        Log.debug(TAG, "removePlugin " + pluginName);
        // Unlike addPlugin, this runs on the calling thread and does not check isDestroy.
        if (pluginLoader != null) {
            pluginLoader.removeSplitPlugin(pluginName);
        }
    }

    /**
     * isDestroy
     *
     * @param isDestroyed isDestroyed
     */
    public static void setDestroy(boolean isDestroyed) {
        isDestroy = isDestroyed;
    }

    /**
     * get plugin info by plugin name
     *
     * @param pluginName pluginName
     * @return PluginInfo
     */
    public PluginInfo getPluginByName(String pluginName) {
        return cloudPluginInfos.getPluginByName(pluginName);
    }

    /**
     * install plugin
     *
     * @param pluginName pluginName
     */
    public void installPlugin(String pluginName) {
        // Status 5 is the value this method sets when it starts an install, so a repeated call
        // returns here. An unknown name gets the default record with status 0 and carries on.
        if (cloudPluginInfos.getPluginByName(pluginName).getStatus() == 5) {
            Log.debug(TAG, "plugin " + pluginName + " is installing");
            return;
        }
        // Also blocks a repeated call after the download reaches 100 percent: the status is then
        // already 2, but the final result has not arrived yet.
        if (!toInstallPlugin.contains(pluginName)) {
            toInstallPlugin.add(pluginName);
            Log.debug(TAG, "toInstallPlugin add " + pluginName);
            cloudPluginInfos.updatePluginStatus(pluginName, 5);
            getPluginInfoModelImpl().update(pluginName, 0, TOTAL_PERCENT, false);
            // The cloud manager is given 0 on Wi-Fi and 2 on any other network.
            int networkType = NetworkUtil.isWifi(appContext) ? 0 : 2;
            cloudPluginManager.installPlugin(pluginName, networkType, new PluginInstallStateListener() {
                @Override
                public void onProcess(int taskId, int percent) {
                    Log.debug(TAG, "installPlugin onProcess with taskId " + taskId + " and percent " + percent);
                    getPluginInfoModelImpl().update(pluginName, percent, TOTAL_PERCENT, false);
                    if (percent == TOTAL_PERCENT) {
                        cloudPluginInfos.updatePluginStatus(pluginName, 2);
                    }
                }

                @Override
                public void onStatus(int taskId, int status, String message) {
                    // On every result, success or failure, progress goes back to zero and the name
                    // leaves the pending list, so a later install can start. A service status of 0
                    // records 7 and loads the split; any other value records 10.
                    getPluginInfoModelImpl().update(pluginName, 0, TOTAL_PERCENT, false);
                    toInstallPlugin.remove(pluginName);
                    Log.debug(TAG, "toInstallPlugin remove " + pluginName);
                    if (status == 0) {
                        getPluginInfoModelImpl().update(pluginName, 7);
                        cloudPluginInfos.updatePluginStatus(pluginName, 7);
                        addPlugin(pluginName);
                    } else {
                        getPluginInfoModelImpl().update(pluginName, 10);
                        cloudPluginInfos.updatePluginStatus(pluginName, 10);
                    }
                }
            });
        } else {
            Log.error(TAG, "Plugin " + pluginName + "is installing, just return");
        }
    }

    /**
     * isShownEnable
     *
     * @param pluginName pluginName
     * @return boolean return if plugin show enable
     */
    public boolean isShownEnable(String pluginName) {
        return !toRemovePlugin.contains(pluginName);
    }

    /**
     * onPackageChanged
     */
    public void onPackageChanged() {
        Log.debug(TAG, "onPackageChanged");
        // The cache is cleared before the query so the query below is not answered from earlier
        // results.
        cloudPluginManager.clearCache();
        cloudPluginManager.queryBasicInfo(new QueryBasicInfoCallback() {
            @Override
            public void onComplete(int taskId, int status, String message) {
            }

            @Override
            public void onPartialResult(int taskId, List<BasicPluginInfo> partialInfos) {
                if (partialInfos == null || partialInfos.size() == 0) {
                    Log.error(TAG, "partialInfos is null");
                    return;
                }
                // A null conversion skips only that entry; later entries in this page are still
                // processed.
                for (final BasicPluginInfo basicPluginInfo : partialInfos) {
                    PluginInfo pluginInfo = CovertPluginInfoUtil.covertBasicInfoToPluginInfo(
                            appContext, basicPluginInfo);
                    if (pluginInfo == null) {
                        continue;
                    }

                    // For a name the registry does not hold, this is a detached default record
                    // with status 0. A cloud status of 7 then still differs, so addPlugin runs
                    // even though nothing stored changes.
                    PluginInfo targetPlugin = getPluginByName(pluginInfo.getName());
                    if (targetPlugin.getStatus() != pluginInfo.getStatus()) {
                        Log.debug(TAG, pluginInfo.getName() + " set status to " + pluginInfo.getStatus());
                        targetPlugin.setStatus(pluginInfo.getStatus());
                        // Only a change to 7 loads the split here; a change away from 7 does not
                        // unload it.
                        if (targetPlugin.getStatus() == 7) {
                            addPlugin(pluginInfo.getName());
                        }
                    }
                }
            }
        });
        // Runs right after the query is started, without waiting for any of its callbacks.
        if(pluginLoader != null){
            pluginLoader.onPackageChanged();
        }
    }

    /**
     * Invoke the cloud to query (get) the basics of the plugin
     *
     * @param absatractPlugininfos pluginlist
     * @param listener             listener
     * @param isNeedQueryCloud isNeedQueryCloud
     */
    public void queryAllBasicInfo(List<PluginInfo> absatractPlugininfos,
                                  final OnLoadPluginDataListener listener, boolean isNeedQueryCloud) {
        cloudPluginManager.clearCache();
        // Local records are merged first with needNotify false, so the path that skips the cloud
        // still returns them.
        cloudPluginInfos.addToAllPlugins(absatractPlugininfos, false);
        if (!isNeedQueryCloud) {
            if (listener != null) {
                listener.onLoadComplete(PluginInfo.toMarketInfos(cloudPluginInfos.getAllPlugins()));
                Log.debug(TAG, "no need to show online plugin");
            }
            return;
        }
        cloudPluginManager.queryBasicInfo(new QueryBasicInfoCallback() {
            @Override
            public void onComplete(int taskId, int status, String message) {
                // The listener gets the whole registry, not only the pages from this query,
                // converted on the UI thread.
                AppUtil.runOnUiThread(() -> {
                    if (listener != null) {
                        Log.debug(TAG, "queryAllBasicInfo onComplete with status " + status + " and message " + message);
                        listener.onLoadComplete(PluginInfo.toMarketInfos(cloudPluginInfos.getAllPlugins()));
                    }
                });

            }

            @Override
            public void onPartialResult(int taskId, List<BasicPluginInfo> partialInfos) {
                if (partialInfos != null && partialInfos.size() != 0) {
                    Log.debug(TAG, "onPartialResult with " + partialInfos.size());
                    ArrayList<PluginInfo> pluginInfosCovert = new ArrayList<>();
                    for (final BasicPluginInfo basicPluginInfo : partialInfos) {
                        PluginInfo pluginInfo = CovertPluginInfoUtil.covertBasicInfoToPluginInfo(
                                appContext, basicPluginInfo);
                        if (pluginInfo != null) {
                            pluginInfosCovert.add(pluginInfo);
                        }
                    }
                    // Cloud records merge with needNotify true: existing entries are patched where
                    // isUpdateNeed allows and new ones are appended.
                    cloudPluginInfos.addToAllPlugins(pluginInfosCovert, true);
                } else {
                    Log.error(TAG, "no partialInfos");
                }
            }
        });
    }

    /**
     * query plugin detail info
     *
     * @param pluginName pluginName
     * @param listener   listener
     */
    public void queryDetailInfo(final String pluginName, final DetailLoadListener listener) {
        cloudPluginManager.queryDetailInfo(pluginName, null, (taskId, status, message, detailPlugin) -> {
            Log.debug(TAG, "queryDetailInfo onResult with status " + status + " and message " + message);
            // A failed query or missing detail is dropped without calling the listener. A null
            // listener also stops the registry update.
            if (listener != null && status == 0 && detailPlugin.isPresent()) {
                cloudPluginInfos.updateDetailInfo(pluginName, detailPlugin.get());
                listener.onSuccess(detailPlugin.get());
            }
        });
    }

    /**
     * setPluginLoader
     *
     * @param loader loader
     */
    public void setPluginLoader(PluginLoader loader) {
        pluginLoader = loader;
    }

    /**
     * Uninstall the plugin
     *
     * @param pluginName pluginName
     */
    public void unInstallPlugin(final String pluginName) {
        // The split is unloaded right after the request, before the result arrives; on failure the
        // status returns to 7, the name leaves the hidden list and the split is loaded again.
        if (!toRemovePlugin.contains(pluginName)) {
            // The guard keeps the name from being listed twice; the uninstall request below is
            // still sent even if it was already listed.
            toRemovePlugin.add(pluginName);
        }
        cloudPluginManager.uninstallPlugin(pluginName, new PluginInstallStateListener() {
            @Override
            public void onProcess(int taskId, int percent) {
                Log.debug(TAG, "unInstallPlugin onProcess with taskId " + taskId + " and percent " + percent);
                // Status 9 is written again on every progress report, in both the registry and the
                // model.
                cloudPluginInfos.updatePluginStatus(pluginName, 9);
                getPluginInfoModelImpl().update(pluginName, 9);
            }

            @Override
            public void onStatus(int taskId, int status, String message) {
                // On success the name leaves the hidden list and the status becomes 0; the split
                // stays unloaded.
                if (status == 0) {
                    toRemovePlugin.remove(pluginName);
                    getPluginInfoModelImpl().update(pluginName, 0);
                    cloudPluginInfos.updatePluginStatus(pluginName, 0);
                } else {
                    toRemovePlugin.remove(pluginName);
                    getPluginInfoModelImpl().update(pluginName, 7);
                    cloudPluginInfos.updatePluginStatus(pluginName, 7);
                    addPlugin(pluginName);
                }
            }
        });
        removePlugin(pluginName);
    }
}
