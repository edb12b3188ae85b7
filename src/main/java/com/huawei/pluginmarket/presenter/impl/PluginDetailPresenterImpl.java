/*
 * Presents one plugin's detail screen: it loads the preset plugin list for the current zone, picks
 * the entry whose package name matches the stored mode name, and passes download progress and
 * status events from the shared PluginInfoModel to the detail view. createDetailListener has to
 * run before anything is shown, because it stores the mode name that all three callbacks filter on
 * and registers the progress and status listeners once. A download goes through
 * ExternalPluginManager for cloud plugins, or through the model after a temp marker file is
 * created. Showing a mode sends a local broadcast that either installs a copied file or adds an
 * existing mode, and onDestroy unregisters the two listeners.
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
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.ui.contract.PluginDetailContract;
import com.huawei.pluginmarket.util.ImageCacheConfiguration;
import com.huawei.pluginmarket.util.LocalizeUtil;
import com.huawei.pluginmarket.util.NetworkUtil;
import com.huawei.pluginmarket.util.PluginMarketConstant;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Class for PluginDetailPresenterImpl.
 */

public class PluginDetailPresenterImpl implements PluginDetailContract.PluginDetailPresenter {

    /**
     * The total of progressbar count.
     */
    private static final int TOTAL_PROGRESSBAR_COUNT = 100;

    /**
     * Substring that marks an image URL as a preset on-device path; one matching URL makes
     * loadPluginPictureList hand the whole list straight to the view with no network load.
     */
    private static final String HW_PRODUCT_CAMERA_PLUGINS = "/hw_product/etc/camera/cameraplugins";

    private static final String TAG = "PluginDetailPresenter";

    /**
     * Bundle keys for the install and add broadcasts; PluginListPresenterImpl uses the same
     * strings.
     */
    private static final String MODE_PLUGIN_FILE_PATH = "modePluginFilePath";

    private static final String MODE_NAME = "modeName";

    private Context appContext;

    private PluginInfoModel pluginInfoModel;

    private PluginDetailContract.PluginDetailView pluginDetailView;

    /**
     * Set by createDetailListener and null until then, so every callback ignores events that
     * arrive earlier. The callbacks read this field at event time, so a later call retargets the
     * listeners already registered.
     */
    private String pluginModeName = null;

    private ProgressListener progressListener = null;

    private DetailStatusListener detailStatusListener = null;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Chooses between the China and global preset list loaders in startRetrievingData.
     */
    private boolean isChinaZone = false;

    /**
     * Constructor of PluginDetailPresenterImpl.
     *
     * @param context the application context
     * @param detailView the detail view
     * @param pluginInfoModel the data processing object
     * @param isChinaZone the zone is chinese zone or not
     */

    public PluginDetailPresenterImpl(Context context, PluginDetailContract.PluginDetailView detailView, PluginInfoModel pluginInfoModel, boolean isChinaZone) {
        appContext = context;
        pluginDetailView = detailView;
        this.pluginInfoModel = pluginInfoModel;
        // Registers this presenter with the view so the view can call back into it.
        detailView.setPresenter(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        this.isChinaZone = isChinaZone;
    }

    /**
     * Override interface method.
     *
     * @param  pluginFileName the the plug-in file's name
     */

    @Override
    public void cancelLoadingPluginFile(String pluginFileName) {
        // Delegates straight to the model; no view state is reset here.
        pluginInfoModel.cancelLoadingPluginFile(pluginFileName);
    }

    /**
     * Override interface method.
     */

    @Override
    public void startRetrievingData() {
        Log.debug(TAG, "startRetrievingData");
        if (isChinaZone) {
            pluginInfoModel.loadChinaPresetPluginInfoList(loadListener);
        } else {
            pluginInfoModel.loadGlobalPresetPluginInfoList(loadListener);
        }
    }

    /**
     * Override interface method.
     *
     * @param pluginModeName the name of plugin.
     */

    @Override
    public void createDetailListener(String pluginModeName) {
        this.pluginModeName = pluginModeName;
        // Each listener is created and added to the model only once per presenter. Repeated calls
        // just replace the mode name, so callbacks are not duplicated until onDestroy clears the
        // fields.
        if (progressListener == null) {
            progressListener = new DetailProgressListener();
            pluginInfoModel.addProgressListener(progressListener);
        }
        if (detailStatusListener == null) {
            detailStatusListener = new DetailStatusListener();
            pluginInfoModel.addPluginStatusListener(detailStatusListener);
        }
    }

    /**
     * class for detail listener of progress.
     */

    class DetailProgressListener implements ProgressListener {
        @Override
        public void update(String pluginName, long position, long totalSize, boolean isDownloading) {
            // Keeps only events for the plugin shown on this screen; events for other plugins,
            // with an empty name, or before a mode name is set are dropped.
            if (pluginModeName == null || StringUtil.isEmptyString(pluginName)) {
                return;
            }
            if (!pluginModeName.equals(pluginName)) {
                return;
            }
            if (!pluginDetailView.isActive()) {
                return;
            }
            // Percent of bytes received. For example, position 512 of totalSize 1024 gives
            // 512*100/1024 = 50. A zero total leaves 0 and avoids division by zero, and because
            // integer division truncates, 100 appears only once position reaches totalSize.
            int progress = 0;
            if (totalSize != 0) {
                progress = (int) (position * TOTAL_PROGRESSBAR_COUNT / totalSize);
            }
            Log.debug(TAG, "progress is = {}", progress);
            pluginDetailView.updatePluginDownloadProgress(progress);
            // At full progress the view switches to the installing text with status 2 without
            // waiting for a status event from the model.
            if (progress == TOTAL_PROGRESSBAR_COUNT) {
                pluginDetailView.updatePluginStatus(appContext.getString(R.string.plugin_status_installing), 2);
            }
        }
    }

    /**
     * Applies the same filtering as the progress listener to status changes, and turns each status
     * code into display text through PluginMarketConstant before passing both to the view.
     */
    class DetailStatusListener implements StatusListener {
        @Override
        public void update(String pluginName, int status) {
            // Like the progress listener, only status events for the current mode name are shown,
            // and only while the view is active.
            if (pluginModeName == null || !pluginModeName.equals(pluginName)) {
                return;
            }
            if (pluginDetailView == null) {
                return;
            }

            if (!pluginDetailView.isActive()) {
                return;
            }

            String showContent = PluginMarketConstant.getShowContent(status, appContext);
            pluginDetailView.updatePluginStatus(showContent, status);
        }
    }

    /**
     * call back while get plug-in data.
     */

    private final OnLoadPluginDataListener loadListener = new OnLoadPluginDataListener() {

        @Override
        public void onLoadComplete(List<PluginInfo> pluginInfos) {
            // Results for an inactive view, or a null list, are dropped and null entries are
            // skipped. Every entry whose package name equals the mode name updates the detail, so
            // if there are duplicates the last one wins.
            if (!pluginDetailView.isActive()) {
                return;
            }
            if (pluginInfos == null) {
                return;
            }
            for (PluginInfo info : pluginInfos) {
                if (info == null) {
                    continue;
                }
                if (info.getPackageName().equals(pluginModeName)) {
                    pluginDetailView.updateDetail(info);
                }
            }
        }

    };

    /**
     * Override interface method.
     */

    @Override
    public void loadPluginDrawableList() {
        pluginDetailView.updatePluginPictureDrawableList();
    }

    /**
     * Override interface method.
     *
     * @param info the plugin info need to load
     */

    @Override
    public void loadPluginFile(@NonNull PluginInfo info) {
        Log.debug(TAG, "pluginFileId is = {} ", info.getPluginFileId());
        // With no network, a short toast is posted to the UI thread and the method returns with
        // the view unchanged.
        if (!NetworkUtil.isNetworkAvaliable(appContext)) {
            AppUtil.runOnUiThread(() -> Toast.makeText(appContext, appContext.getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show());
            return;
        }
        // The progress view is shown and status 5 is set before either install path starts; the
        // percent text is derived from the entry's sort order.
        pluginDetailView.showDownloadProgressView();
        pluginDetailView.updatePluginStatus(LocalizeUtil.getPercentString((info.getSortOrder()) * 1.0 / TOTAL_PROGRESSBAR_COUNT), 5);
        // Cloud plugins are installed by package name through ExternalPluginManager and skip both
        // the temp file and the model download.
        if ("cloudPlugin".equals(info.getType())) {
            ExternalPluginManager pluginManager = ExternalPluginManager.getInstance(appContext);
            pluginManager.installPlugin(info.getPackageName());
        } else {
            // Before the model download, an empty marker named after the plugin file plus
            // ".tempplugin" is created in the install location if it is absent. A failed creation
            // or an IOException is only logged, and the download still starts.
            File create = new File(ImageCacheConfiguration.getPluginInstallLocation(appContext), info.getPluginFileName() + ".tempplugin");
            if (!create.exists()) {
                try {
                    if (!create.createNewFile()) {
                        Log.warn(TAG, "create temp plugin files failed");
                    }
                } catch (IOException e) {
                    LogHelper.logException(e, LogHelper.newStringBuilder("create temp plugin files exception:"), TAG);
                }
            }
            pluginInfoModel.loadPluginFile(info);
        }
    }

    /**
     * Override interface method to load plug-in pictures.
     *
     * @param imageUrls the image url
     */

    @Override
    public void loadPluginPictureList(List<String> imageUrls) {
        // A null or empty list is logged and ignored.
        if (imageUrls == null) {
            Log.error(TAG, "loadPluginPictureList is null!");
            return;
        }
        if (imageUrls.size() == 0) {
            Log.error(TAG, "loadPluginPictureList: size is 0");
            return;
        }
        // If any URL contains the preset path, the whole list goes to the view unchanged, only
        // while the view is active, and nothing is fetched. Otherwise the model loads the pictures
        // only when the network is up, and nothing happens offline.
        for (String url : imageUrls) {
            if (url.contains(HW_PRODUCT_CAMERA_PLUGINS)) {
                if (!pluginDetailView.isActive()) {
                    return;
                }
                pluginDetailView.updatePluginPictureUrlList(imageUrls);
                return;
            }
        }
        if (!NetworkUtil.isNetworkAvaliable(appContext)) {
            return;
        }
        pluginInfoModel.loadPictureList(imageUrls);
    }

    /**
     * Override interface method.
     */

    @Override
    public void onDestroy() {
        // Removes both listeners from the model and nulls them, so a later createDetailListener
        // registers fresh ones; the load listener is not removed here.
        if (progressListener != null && pluginInfoModel != null) {
            pluginInfoModel.removeProgressListener(progressListener);
            progressListener = null;
        }
        if (detailStatusListener != null && pluginInfoModel != null) {
            pluginInfoModel.removePluginStatusListener(detailStatusListener);
            detailStatusListener = null;
        }
    }

    /**
     * Override interface method.
     */

    @Override
    public void showPluginMode(String pluginModeName, String pluginPath) {
        Log.debug(TAG, "installPluginMode");
        // The model copies the preset file and returns the installed path. A non-empty path
        // triggers the install broadcast. An empty or null result sends the add broadcast instead,
        // and the view shows the added text with status 7.
        String filePath = pluginInfoModel.copyPluginFileToInstallDirectory(pluginPath);
        if (!TextUtils.isEmpty(filePath)) {
            Log.debug(TAG, "preset plugin mode has installing file");
            startInstallPluginMode(filePath, pluginModeName);
        } else {
            Log.debug(TAG, "preset plugin mode has no installing file");
            startShowPluginMode(pluginModeName);
            pluginDetailView.updatePluginStatus(appContext.getString(R.string.plugin_status_added), 7);
        }
    }

    /**
     * some operation that send broadcast for install plugin.
     *
     * @param filePath the file path.
     * @param pluginMode the plugin mode.
     */

    private void startInstallPluginMode(String filePath, String pluginMode) {
        Log.debug(TAG, "modePluginFilePath = {} ", filePath);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it; it carries both the file path and the mode name.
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
        // The add broadcast carries only the mode name, with no file path.
        Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_ADD");
        Bundle bundle = new Bundle();
        bundle.putString(MODE_NAME, pluginMode);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }
}
