/*
 * Presents the plugin list screen: it loads the China or global plugin list into the view, passes
 * on download progress and status for every plugin by name, and starts downloads of plugin files
 * and resource files. The progress and status listeners are registered on the shared
 * PluginInfoModel in the constructor, so they stay active for the presenter's whole life.
 * onDestroy removes them together with the load listener. Plugin downloads go through
 * ExternalPluginManager for cloud plugins and through the model otherwise, and showing a mode
 * sends the same install or add local broadcasts as PluginDetailPresenterImpl.
 */
package com.huawei.pluginmarket.presenter.impl;

import common.util.log.helper.LogHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.camera.R;
import com.huawei.camera2.plugin.mode.ExternalPluginManager;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.ui.contract.PluginListContract;
import com.huawei.pluginmarket.util.ImageCacheConfiguration;
import com.huawei.pluginmarket.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Class for PluginListPresenterImpl.
 */

public class PluginListPresenterImpl implements PluginListContract.PluginListPresenter {

    private static final String TAG = "PluginInfoPresenter";

    /**
     * Bundle keys for the install and add broadcasts; they match the keys in
     * PluginDetailPresenterImpl.
     */
    private static final String MODE_PLUGIN_FILE_PATH = "modePluginFilePath";

    private static final String MODE_NAME = "modeName";

    private Context appContext;

    private PluginInfoModel pluginInfoModel;

    private PluginListContract.PluginListView pluginListView;

    private PluginProgressListener pluginFileProgressListener;

    private PluginStatusListener pluginStatusListener;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Selects China or global list loading and is passed on when a detail view is opened.
     */
    private boolean isChinaZone = false;

    /**
     * Constructor of PluginListPresenterImpl, init listener for download progress and status changed.
     *
     * @param context to get service object
     * @param listView view for view interface
     * @param model the data process object
     * @param isChinaZone the zone is chinese zone or not
     */

    public PluginListPresenterImpl(Context context, PluginListContract.PluginListView listView, PluginInfoModel model, boolean isChinaZone) {
        appContext = context;
        pluginInfoModel = model;
        pluginListView = listView;
        listView.setPresenter(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        this.isChinaZone = isChinaZone;
        // Both listeners are registered here rather than lazily, so events reach the view as soon
        // as the presenter exists; only onDestroy removes them from the model.
        pluginFileProgressListener = new PluginProgressListener();
        pluginInfoModel.addProgressListener(pluginFileProgressListener);

        pluginStatusListener = new PluginStatusListener();
        pluginInfoModel.addPluginStatusListener(pluginStatusListener);
    }

    /**
     * class for Progress Listener.
     */

    class PluginProgressListener implements ProgressListener {
        @Override
        public void update(String pluginName, long position, long totalSize, boolean isDownloading) {

            // No name filter is applied here: each plugin's progress goes to the view keyed by its
            // name. The percentage is computed the same way as on the detail screen, so 300 of
            // 1200 bytes gives 25, and a zero total gives 0.
            if (!pluginListView.isActive()) {
                return;
            }
            int progress = 0;
            if (totalSize != 0) {
                progress = (int) (position * 100 / totalSize);
            }
            Log.debug(TAG, "progress = {} ", progress);
            pluginListView.updatePluginDownloadProgress(pluginName, progress);
            // Reaching 100 marks that plugin with status 2 right away.
            if (progress == 100) {
                pluginListView.updatePluginStatus(pluginName, 2);
            }
        }
    }

    /**
     * class for Status Listener.
     */

    class PluginStatusListener implements StatusListener {
        @Override
        public void update(String pluginName, int status) {
            // Status events for every plugin are forwarded while the view is active, passing the
            // raw status code rather than display text.
            if (pluginListView == null) {
                return;
            }

            if (!pluginListView.isActive()) {
                return;
            }

            pluginListView.updatePluginStatus(pluginName, status);
        }
    }

    /**
     * Override interface method.
     */

    @Override
    public void startRetrievingData() {
        // The loading state is set before the request and cleared by loadListener when results
        // reach an active view.
        pluginListView.setLoading(true);
        if (isChinaZone) {
            pluginInfoModel.loadChinaPluginInfoList(loadListener);
        } else {
            pluginInfoModel.loadGlobalPluginInfoList(loadListener);
        }
    }

    private final OnLoadPluginDataListener loadListener = new OnLoadPluginDataListener() {

        @Override
        public void onLoadComplete(List<PluginInfo> pluginInfos) {
            // If the view is inactive the result is dropped and the loading flag stays set. A null
            // or empty list shows the empty-data message and hides the progress bar instead of
            // showing the list.
            if (!pluginListView.isActive()) {
                return;
            }
            pluginListView.setLoading(false);
            if (pluginInfos != null && pluginInfos.size() > 0) {
                pluginListView.showPluginList(pluginInfos);
            } else {
                pluginListView.showEmptyView(appContext.getString(R.string.empty_data));
                pluginListView.showProgressBar(false);
            }
        }
    };

    /**
     * Override interface method.
     *
     * @param plugin the plugin info
     * @param position the position of plugin list.
     */

    @Override
    public void openPluginDetail(PluginInfo plugin, int position) {
        pluginListView.showPluginDetailView(plugin, position, isChinaZone);
    }

    /**
     * Override interface method.
     *
     * @param pluginInfo the plugin info
     */

    @Override
    public void loadPluginFile(@NonNull PluginInfo pluginInfo) {
        // With no network, a toast is shown directly without posting to the UI thread, and nothing
        // else happens.
        if (!NetworkUtil.isNetworkAvaliable(appContext)) {
            Toast.makeText(appContext, appContext.getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
            return;
        }

        Log.debug(TAG, "pluginFileId = {} ", pluginInfo.getPluginFileId());
        Log.debug(TAG, "install plugin " + pluginInfo.getPackageName() + ", hashcode = " + pluginInfo.hashCode());
        // An entry whose version code equals 5 is only logged, and the method returns before any
        // status change or download.
        if (pluginInfo.getVersionCode() == 5) {
            Log.debug(TAG, pluginInfo.getPackageName() + "is installing");
            return;
        }
        // Status 5 is set for the package before either install path starts.
        pluginListView.updatePluginStatus(pluginInfo.getPackageName(), 5);
        if ("cloudPlugin".equals(pluginInfo.getType())) {
            ExternalPluginManager pluginManager = ExternalPluginManager.getInstance(appContext);
            pluginManager.installPlugin(pluginInfo.getPackageName());
        } else {
            // Same marker-file step as the detail presenter: create the ".tempplugin" file if
            // absent, only log a failure, then always start the model download.
            File create = new File(ImageCacheConfiguration.getPluginInstallLocation(appContext), pluginInfo.getPluginFileName() + ".tempplugin");
            if (!create.exists()) {
                try {
                    if (!create.createNewFile()) {
                        Log.warn(TAG, "create temp plugin files failed");
                    }
                } catch (IOException e) {
                    LogHelper.logExceptionMessage(e, LogHelper.newStringBuilder("create temp plugin files exception:"), TAG);
                }
            }
            pluginInfoModel.loadPluginFile(pluginInfo);
        }
    }

    /**
     * Override interface method.
     */

    @Override
    public void loadPluginResFile(@NonNull PluginInfo pluginInfo) {
        // Resource files are fetched only when online and when no file with the resource name
        // exists yet in the resource directory, so an existing file is never downloaded again.
        if (!NetworkUtil.isNetworkAvaliable(appContext)) {
            return;
        }
        File file = new File(ImageCacheConfiguration.getPluginResDirectory(appContext), pluginInfo.getPluginResName());
        if (file.exists()) {
            return;
        }
        pluginInfoModel.loadPluginResFile(pluginInfo);
    }

    /**
     * Override interface method.
     *
     * @param pluginFileName the the plug-in file's name
     * @param pluginModeName the plugin mode's name
     */

    @Override
    public void cancelLoadingPluginFile(String pluginFileName, String pluginModeName) {
        pluginInfoModel.cancelLoadingPluginFile(pluginFileName);
    }

    /**
     * some operation that send broadcast for install plugin.
     *
     * @param filePath the file path.
     * @param pluginMode the plugin mode.
     */

    private void startInstallPluginMode(String filePath, String pluginMode) {
        Log.debug(TAG, "plugin file install path = {} ", filePath);
        // Local broadcast that carries the file path and the mode name under the shared keys.
        Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_INSTALL");
        Bundle bundle = new Bundle();
        bundle.putString(MODE_PLUGIN_FILE_PATH, filePath);
        bundle.putString(MODE_NAME, pluginMode);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * some operation that send broadcast for show plugin.
     *
     * @param pluginMode the plugin mode.
     */

    private void startShowPluginMode(String pluginMode) {
        Log.debug(TAG, "show mode = {} ", pluginMode);
        // Local broadcast that carries only the mode name.
        Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_ADD");
        Bundle bundle = new Bundle();
        bundle.putString(MODE_NAME, pluginMode);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Override interface method.
     */

    @Override
    public void onDestroy() {
        // A null model ends cleanup early. Otherwise both listeners are removed and nulled, and
        // the load listener is also passed to removePluginDataListener.
        if (pluginInfoModel == null) {
            return;
        }
        if (pluginFileProgressListener != null) {
            pluginInfoModel.removeProgressListener(pluginFileProgressListener);
            pluginFileProgressListener = null;
        }
        if (pluginStatusListener != null) {
            pluginInfoModel.removePluginStatusListener(pluginStatusListener);
            pluginStatusListener = null;
        }
        pluginInfoModel.removePluginDataListener(loadListener);
    }

    /**
     * Override interface method.
     */

    @Override
    public void showPluginMode(String pluginModeName, String pluginPath) {
        Log.debug(TAG, "showPluginMode");
        // Makes the same choice as the detail presenter. A non-empty copied path sends the install
        // broadcast; an empty result sends the add broadcast and sets status 7 for that mode name
        // in the list.
        String filePath = pluginInfoModel.copyPluginFileToInstallDirectory(pluginPath);
        if (!TextUtils.isEmpty(filePath)) {
            Log.debug(TAG, "preset plugin mode has installing file");
            startInstallPluginMode(filePath, pluginModeName);
        } else {
            Log.debug(TAG, "preset plugin mode has no installing file");
            startShowPluginMode(pluginModeName);
            pluginListView.updatePluginStatus(pluginModeName, 7);
        }
    }

    /**
     * Override interface method, intentionally empty.
     */

    @Override
    public void installPluginMode(String pluginModeName, String pluginFilePath) {
    }
}
