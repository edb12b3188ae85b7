/*
 * Keeps the process-wide state for camera plugins from the cloud plugin market and coordinates it
 * across three parties: CloudPluginManager (requests), PluginCache plus the PluginInfoModel
 * delegate (status and progress), and a StagedPluginLoader that gets split-plugin add and remove
 * calls. getInstance must run first, because its constructor fills the static fields that the
 * static methods read. Install and uninstall requests are asynchronous; their listener callbacks
 * write numeric status codes into both the cache and the model. The installing and uninstalling
 * lists track requests in flight. onPackageChanged re-queries basic info and copies changed codes
 * into the cached entries.
 */
package app.mode3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.android.net.wifi.WifiManagerCommonEx;
import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera.controller.ListenerBridge;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.cloud.BasicPluginInfo;
import com.huawei.pluginmarket.model.cloud.CloudPluginManager;
import com.huawei.pluginmarket.model.cloud.DetailLoadListener;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;
import com.huawei.pluginmarket.model.cloud.PluginInstallStateListener;
import com.huawei.pluginmarket.model.cloud.QueryBasicInfoCallback;

import app.camera.plugins.StagedPluginLoader;
import app.plugin.cache.PluginCache;
import app.plugin.market.PluginInfo;
import app.plugin.market.PluginInfoModelDelegate;
import app.plugin.util.PluginUtils;
import plugin.info.RemotePluginInfoModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插件管理类
 */
@SuppressFBWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", "LI_LAZY_INIT_STATIC",
"SIC_INNER_SHOULD_BE_STATIC_ANON"})
public final class PluginMarketManager {

    /**
     * 当前taskId固定为0
    */
    public static final int DEFAULT_TASK_ID = 0;

    // Holds package names with an install request in flight; installPlugin adds a name, and the
    // request's onStatus removes it whatever the result. CopyOnWriteArrayList keeps contains, add
    // and remove consistent across threads without explicit locking.
    private static CopyOnWriteArrayList installingPlugins = new CopyOnWriteArrayList();

    // Holds names with an uninstall request in flight; only a successful onStatus removes a name,
    // so a failed uninstall leaves it here.
    private static CopyOnWriteArrayList uninstallingPlugins = new CopyOnWriteArrayList();

    // Read only by getInstance, so later calls return the first object and ignore their context
    // argument.
    private static volatile PluginMarketManager instance = null;

    // Comes from the first getInstance call; it is read to build the model delegate and to look up
    // the connectivity service.
    private static Context appContext;

    // Receives every status code the install and uninstall callbacks produce.
    private static PluginCache pluginCache;

    // Every cloud request in this class (list clear, detail, install, uninstall, basic info) goes
    // through this one manager.
    private static CloudPluginManager cloudService;

    // Null until setStatusListener runs, and every use checks for null first.
    private static StagedPluginLoader statusListener;

    // Created lazily by both getPluginInfoModel and installPlugin; the callbacks always go through
    // getPluginInfoModel.
    private static volatile PluginInfoModelDelegate pluginInfoModel;

    // Only notifyPluginStatus reads this flag; install and uninstall notifications still reach the
    // listener while it is set.
    private static boolean paused = false;

    // The constructor writes static fields, so the static methods that use cloudService or
    // pluginCache depend on getInstance having run once.
    private PluginMarketManager(Context context) {
        appContext = context;
        cloudService = CloudPluginManager.getInstance(context);
        pluginCache = PluginCache.getInstance();
    }

    /**
     * 处理插件详情查询结果，成功时缓存详情并通知监听
     */
    public static void handleDetailResult(DetailLoadListener listener, String pluginName, int errorId, String errorName,
        Optional<DetailPluginInfo> info) {
        // The result is logged before the listener check, so failures and null listeners still
        // appear in the log.
        Log.debug("b", "queryDetailInfo onResult with status " + errorId + " and message " + errorName);
        // A null listener also skips the cache update, not just the notification.
        if (listener == null) {
            return;
        }
        // Only a zero error code with a present detail updates the cache and notifies; any failure
        // is dropped without calling the listener.
        if (errorId == 0 && info.isPresent()) {
            // The cache is updated before the listener runs, so a listener reading the cache sees
            // the new details.
            pluginCache.updatePluginDetails(pluginName, info.get());
            listener.onSuccess(info.get());
        }
    }

    public static void notifyPluginStatus(String packageName) {
        // While paused, status changes are dropped rather than queued, so nothing replays them on
        // resume.
        if (statusListener == null || paused) {
            return;
        }
        // Update runs before reload, so the reload works from the refreshed entry.
        statusListener.removeSplitPlugin(packageName);
        statusListener.addSplitPlugin(packageName);
    }

    static void addPlugin(PluginMarketManager innerClass, String packageName) {
        Log.debug("b", "addPlugin " + packageName);
        // The UI add runs on the main thread; the innerClass argument is unused.
        HandlerThreadUtil.runOnMainThread(new SwitchedActionTask(packageName, 16));
    }

    static PluginInfoModel getPluginInfoModel() {
        // Lazy creation is unsynchronized, so two threads may each build a delegate; the volatile
        // field only makes the last write visible.
        if (pluginInfoModel == null) {
            pluginInfoModel = PluginInfoModelDelegate.getInstance(RemotePluginInfoModel.getInstance(appContext));
        }
        return pluginInfoModel;
    }

    // Unsynchronized lazy singleton; the first caller's context is the one kept in the static
    // fields.
    public static PluginMarketManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginMarketManager(context);
        }
        return instance;
    }

    // installPlugin and onPackageChanged call methods on this result directly, so they need the
    // package to already be in the cache.
    public static PluginInfo getPluginInfo(String pName) {
        return pluginCache.findPlugin(pName);
    }

    /**
     * 查询插件是否不在卸载过程中
     *
     * @param pName 要查询的插件名
    */
    public static boolean isNotRemoving(String pName) {
        // A name never passed to uninstallPlugin also counts as not removing.
        return !uninstallingPlugins.contains(pName);
    }

    /**
     * 清除云端缓存并加载默认插件列表
     *
     * @param defaultList 默认列表
     * @param listener 回调
     */
    public static void loadPluginList(ArrayList defaultList, OnLoadPluginDataListener listener) {
        // Only the cloud cache is cleared; the merge below adds the defaults to whatever
        // PluginCache already holds.
        cloudService.clearCache();
        pluginCache.mergePlugins(defaultList, false);

        if (listener != null) {
            // The listener gets the whole cached list, not just defaultList, and no cloud query is
            // made. A null listener still gets the merge.
            listener.onLoadComplete(pluginCache.getPlugins());
            Log.debug("b", "no need to show online plugin");
        }
    }

    /**
     * 向插件市场获取插件详情
     *
     * @param listener 回调
     * @param pluginName 要查询的插件名
     */
    public static void requestDetailInfo(ListenerBridge listener, String pluginName) {
        // The answer arrives later through the callback, which carries the listener and the name
        // so the result can be tied to this request.
        cloudService.queryDetailInfo(pluginName, new PluginDetailCallback(listener, pluginName));
    }

    /**
     * 更新暂停状态
     *
     * @param resume 是否暂停
     */
    public static void setPaused(boolean resume) {
        // The value is stored as given, so passing true turns notifications off in
        // notifyPluginStatus.
        paused = resume;
    }

    /**
     * 设置插件状态监听
     *
     * @param loader 插件加载监听
     */
    public static void setStatusListener(StagedPluginLoader loader) {
        statusListener = loader;
    }

    /**
     * 卸载插件
     *
     * @param pluginName 插件名称
     */
    public static void uninstallPlugin(final String pluginName) {
        // The contains check keeps the list free of duplicates, so one remove in onStatus clears
        // the entry.
        if (!uninstallingPlugins.contains(pluginName)) {
            // The name is added before the request is sent, so isNotRemoving reports false from
            // this point on.
            uninstallingPlugins.add(pluginName);
        }
        cloudService.uninstallPlugin(pluginName, new PluginInstallStateListener() {
            @Override
            public final void onProcess(int taskId, int percent) {
                CameraEnvUtil.logConcatenated("unInstallPlugin onProcess with taskId ", taskId, " and percent ", percent,
                    "b");
                // Every progress tick marks the plugin with status 9 in both the cache and the
                // model.
                pluginCache.updatePluginStatus(pluginName, 9);
                getPluginInfoModel().update(pluginName, 9);
            }

            @Override
            public final void onStatus(int taskId, int errorId, String errorName) {
                // Status stays 0 only on a zero error code.
                int status = 0;
                // On success the name leaves the uninstalling set and status returns to 0; on
                // failure it stays listed and status becomes 7, so isNotRemoving keeps reporting
                // false.
                if (errorId == 0) {
                    uninstallingPlugins.remove(pluginName);
                } else {
                    status = 7;
                }
                getPluginInfoModel().update(pluginName, status);
                pluginCache.updatePluginStatus(pluginName, status);
            }
        });
        Log.debug("b", "removePlugin " + pluginName);
        // The listener is told right after the request is sent, before any result arrives.
        if (statusListener != null) {
            statusListener.removeSplitPlugin(pluginName);
        }
    }

    /**
     * 下载安装插件
     *
     * @param packageName 包名
     */
    public final void installPlugin(final String packageName) {
        // This reuses the version code field as a status; 5 is the value set below when an install
        // starts, so a repeated request returns early.
        if (pluginCache.findPlugin(packageName).getVersionCode() == 5) {
            Log.debug("b", "plugin " + packageName + " is installing");
            return;
        }
        // The installing list is a second guard against starting the same package twice.
        if (!installingPlugins.contains(packageName)) {
            installingPlugins.add(packageName);
            Log.debug("b", "toInstallPlugin add " + packageName);
            pluginCache.updatePluginStatus(packageName, 5);
            // Same lazy init as getPluginInfoModel, repeated inline.
            if (pluginInfoModel == null) {
                pluginInfoModel = PluginInfoModelDelegate.getInstance(
                    RemotePluginInfoModel.getInstance(appContext));
            }
            // Resets progress to 0 of 100 before the download begins.
            pluginInfoModel.update(packageName, 0L, 100L, false);
            // 判断当前是否连接了非计费的WiFi
            Context context = appContext;
            // The flag ends true only when the context, the connectivity service and the Wi-Fi
            // info all exist, the state is connected or connecting, and the metered hint is false.
            // Every other branch sets false. Example: a connected Wi-Fi whose metered hint is true
            // gives false, which gives flag 2.
            boolean isFreeWifi;
            if (context != null) {
                // The literal equals Context.CONNECTIVITY_SERVICE.
                Object systemService = context.getSystemService("connectivity");
                if (systemService instanceof ConnectivityManager) {
                    // Type 1 asks ConnectivityManager for the Wi-Fi network.
                    NetworkInfo networkInfo = ((ConnectivityManager) systemService).getNetworkInfo(1);
                    if (networkInfo == null) {
                        Log.debug("b", "wifi info is null");
                        isFreeWifi = false;
                    } else {
                        NetworkInfo.State state = networkInfo.getState();
                        // A null state is only logged; it then matches neither comparison below
                        // and gives false.
                        if (state == null) {
                            Log.debug("b", "state is null");
                        }
                        Log.debug("b", "state = " + state);
                        // A connecting Wi-Fi counts too; the network is then free only if the
                        // metered hint is false.
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            isFreeWifi = !WifiManagerCommonEx.getHwMeteredHint(context);
                        } else {
                            isFreeWifi = false;
                        }
                    }
                } else {
                    isFreeWifi = false;
                }
            } else {
                isFreeWifi = false;
            }
            // A free Wi-Fi passes flag 0, anything else passes 2.
            int allowFlag = isFreeWifi ? 0 : 2;
            // The call returns at once; both callbacks capture packageName to know which entry to
            // update.
            cloudService.installPlugin(packageName, allowFlag, new PluginInstallStateListener() {
                @Override
                public void onProcess(int taskId, int percent) {
                    CameraEnvUtil.logConcatenated("installPlugin onProcess with taskId ", taskId, " and percent ", percent,
                        "b");
                    // The percent is the current value against a total of 100, so 40 shows as 40
                    // of 100.
                    getPluginInfoModel().update(packageName, percent, 100L, false);
                    // Reaching 100 percent sets status 2 before onStatus reports the final result.
                    if (percent == 100) {
                        pluginCache.updatePluginStatus(packageName, 2);
                    }
                }

                @Override
                public void onStatus(int taskId, int errorId, String errorName) {
                    // Every final status resets progress and clears the installing entry, so
                    // success and failure both allow a new install.
                    getPluginInfoModel().update(packageName, 0L, 100L, false);
                    installingPlugins.remove(packageName);
                    Log.debug("b", "toInstallPlugin remove " + packageName);
                    // Success sets status 7 and adds the plugin to the UI; failure sets 10 without
                    // adding.
                    if (errorId == 0) {
                        getPluginInfoModel().update(packageName, 7);
                        pluginCache.updatePluginStatus(packageName, 7);
                        PluginMarketManager.addPlugin(PluginMarketManager.this, packageName);
                        return;
                    } else {
                        getPluginInfoModel().update(packageName, 10);
                        pluginCache.updatePluginStatus(packageName, 10);
                    }
                }
            });
            // The early return means the error log below runs only when the package was already in
            // installingPlugins.
            return;
        }
        // This is reached when the cached code is not 5 but the name is still listed from an
        // earlier request.
        Log.error("b", "Plugin " + packageName + "is installing, just return");
    }

    /**
     * 应用包变化时，重新查询插件基本信息并同步本地状态
     */
    public final void onPackageChanged() {
        Log.debug("b", "onPackageChanged");
        // Clearing the cache first makes the basic info query fetch fresh data.
        cloudService.clearCache();
        cloudService.queryBasicInfo(new QueryBasicInfoCallback() {
            @Override
            public final void onPartialResult(int taskId, List<BasicPluginInfo> partialInfos) {
                // A null or empty batch is logged and ignored; later batches are still handled.
                if (partialInfos == null || partialInfos.size() == 0) {
                    Log.error("b", "partialInfos is null");
                    return;
                }
                for (BasicPluginInfo basicInfo : partialInfos) {
                    // The cloud info is turned into a PluginInfo so its code can be compared with
                    // the cached entry of the same package.
                    PluginInfo updatedPlugin = PluginUtils.buildCloudPlugin(basicInfo);
                    // A plugin that cannot be built ends the whole batch, skipping later entries.
                    if (updatedPlugin == null) {
                        return;
                    }
                    String pluginName = updatedPlugin.getPackageName();
                    // get plugin info from local cache!
                    PluginInfo localPlugin = PluginMarketManager.getPluginInfo(pluginName);
                    // Only a changed code is copied into the cached entry, and only a new code of
                    // 7 triggers a UI add.
                    if (localPlugin.getVersionCode() != updatedPlugin.getVersionCode()) {
                        Log.debug("b", updatedPlugin.getPackageName() + " set status to " + updatedPlugin.getVersionCode());
                        // The new code is set on the object getPluginInfo returned, not through
                        // updatePluginStatus, and the model delegate is not updated here.
                        localPlugin.setVersionCode(updatedPlugin.getVersionCode());
                        if (localPlugin.getVersionCode() == 7) {
                            // 已安装，自动添加到UI
                            PluginMarketManager.addPlugin(PluginMarketManager.this, updatedPlugin.getPackageName());
                        }
                    }
                }
            }

            // The final result is ignored, so a failed query leaves the cache as the partial
            // results left it.
            @Override
            public final void onComplete(int taskId, int errorCode, String errorName) {

            }
        });
        // This refresh runs right after the query is issued, not after its results.
        if (statusListener != null) {
            statusListener.onPackageChanged();
        }
    }
}
