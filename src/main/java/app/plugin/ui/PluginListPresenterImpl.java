/*
 * Drives the plugin list screen: it asks a PluginInfoModel for the region's plugin list and relays
 * download progress and status for every package to the view, keyed by package name. Both
 * listeners are registered in the constructor and are not filtered by package. The list loader's
 * dataListener, the two listeners and the per-plugin calls all share the same view and model.
 * onDestroy unregisters the progress listener, the status listener and the data listener.
 */
package app.plugin.ui;

import com.huawei.camera.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.mode3.PluginMarketManager;
import app.plugin.market.PluginInfo;
import app.plugin.market.PluginInfoModelDelegate;
import com.huawei.pluginmarket.util.NetworkUtil;
import app.plugin.util.PluginUtils;

import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.ui.activity.PluginListFragment;
import com.huawei.pluginmarket.ui.contract.PluginListContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class PluginListPresenterImpl implements PluginListContract.PluginListPresenter {
    /**
     * Clears the loading flag, then shows either the plugin list or an empty view with the
     * no-plugin message and a hidden progress bar. An inactive view ignores the result, so the
     * loading state set by startRetrievingData stays as it was.
     */
    private final OnLoadPluginDataListener dataListener = new OnLoadPluginDataListener() {
        @Override
        public final void onLoadComplete(List<PluginInfo> pluginInfoList) {
            if (PluginListPresenterImpl.this.view.isActive()) {
                PluginListPresenterImpl.this.view.setLoading(false);
                if (pluginInfoList == null || pluginInfoList.size() <= 0) {
                    PluginListPresenterImpl.this.view.showEmptyView(PluginListPresenterImpl.this.context.getString(R.string.no_plugin_found));
                    PluginListPresenterImpl.this.view.showProgressBar(false);
                    return;
                }
                PluginListPresenterImpl.this.view.showPluginList(pluginInfoList);
            }
        }
    };
    private Context context;
    private boolean isChinaRegion = false;
    private LocalBroadcastManager broadcastSender;
    private ListProgressListener progressListener;
    private PluginInfoModel pluginModel;
    private ListStatusListener statusListener;
    private PluginListContract.PluginListView view;

    /**
     * Registers both listeners right away, so progress and status for any package reach the view
     * from construction until onDestroy.
     */
    public PluginListPresenterImpl(Context context, PluginListFragment view, PluginInfoModelDelegate model, boolean isChinaRegion) {
        this.context = context;
        this.pluginModel = model;
        this.view = view;
        view.setPresenter(this);
        this.broadcastSender = LocalBroadcastManager.getInstance(this.context);
        this.isChinaRegion = isChinaRegion;
        this.progressListener = new ListProgressListener();
        this.pluginModel.addProgressListener(this.progressListener);
        this.statusListener = new ListStatusListener();
        this.pluginModel.addPluginStatusListener(this.statusListener);
    }

    @Override
    public final void installPluginMode(String pluginFileName, String modeName) {
    }

    /**
     * Without a network the call does nothing, and there is no toast.
     */
    @Override
    public final void loadPluginResFile(@NonNull PluginInfo pluginInfo) {
        // Resources already on disk are not downloaded again.
        if (NetworkUtil.isNetworkAvaliable(this.context) && !new File(PluginUtils.getPluginResDirectory(this.context), pluginInfo.getPluginResName()).exists()) {
            this.pluginModel.loadPluginResFile(pluginInfo);
        }
    }

    @Override
    public final void cancelLoadingPluginFile(String pluginName, String pluginFileName) {
        this.pluginModel.cancelLoadingPluginFile(pluginName);
    }

    @Override
    public final void loadPluginFile(@NonNull PluginInfo pluginInfo) {
        // The toast is shown directly from the calling thread before anything else happens.
        if (!NetworkUtil.isNetworkAvaliable(this.context)) {
            Toast.makeText(this.context, this.context.getString(R.string.plugin_model_address_get_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.debug("PluginInfoPresenter", "pluginFileId = {} ", new String[]{pluginInfo.getPluginFileId()});
        Log.debug("PluginInfoPresenter", "install plugin " + pluginInfo.getPackageName() + ", hashcode = " + pluginInfo.hashCode());
        // When the version code equals 5, the call logs and returns, leaving the status unchanged
        // and loading nothing.
        if (pluginInfo.getVersionCode() == 5) {
            Log.debug("PluginInfoPresenter", pluginInfo.getPackageName() + "is installing");
            return;
        }
        // The status is keyed by package name, so the view updates only that row, with code 5.
        this.view.updatePluginStatus(pluginInfo.getPackageName(), 5);
        if ("cloudPlugin".equals(pluginInfo.getType())) {
            PluginMarketManager.getInstance(this.context).installPlugin(pluginInfo.getPackageName());
            return;
        }
        // The temp file in the install directory is named after the plugin file plus
        // ".tempplugin". A failure to create it is only logged, and the model load still proceeds.
        File tempPlugin = new File(PluginUtils.getPluginInstallDir(this.context), pluginInfo.getPluginFileName() + ".tempplugin");
        if (!tempPlugin.exists()) {
            try {
                if (!tempPlugin.createNewFile()) {
                    Log.warn("PluginInfoPresenter", "create temp plugin files failed");
                }
            } catch (IOException e) {
                Log.error("PluginInfoPresenter", "create temp plugin files exception:" + e.getMessage());
            }
        }
        this.pluginModel.loadPluginFile(pluginInfo);
    }

    /**
     * With no model, nothing is unregistered. Otherwise each listener is removed once and nulled,
     * and the data listener is removed as well.
     */
    @Override
    public final void onDestroy() {
        if (this.pluginModel == null) {
            return;
        }
        if (this.progressListener != null) {
            this.pluginModel.removeProgressListener(this.progressListener);
            this.progressListener = null;
        }
        if (this.statusListener != null) {
            this.pluginModel.removePluginStatusListener(this.statusListener);
            this.statusListener = null;
        }
        this.pluginModel.removePluginDataListener(this.dataListener);
    }

    @Override
    public final void openPluginDetail(PluginInfo item, int position) {
        this.view.showPluginDetailView(item, position, this.isChinaRegion);
    }

    /**
     * Copies the plugin file to the install directory. A non-empty path leads to a local install
     * broadcast with the path and mode name. Otherwise an add broadcast follows, and the row for
     * modeName is set to status 7.
     */
    @Override
    public final void showPluginMode(String modeName, String pluginFileName) {
        Log.debug("PluginInfoPresenter", "showPluginMode");
        String path = this.pluginModel.copyPluginFileToInstallDirectory(pluginFileName);
        if (!TextUtils.isEmpty(path)) {
            Log.debug("PluginInfoPresenter", "preset plugin mode has installing file");
            Log.debug("PluginInfoPresenter", "plugin file install path = {} ", new String[]{path});
            Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_INSTALL");
            Bundle bundle = new Bundle();
            bundle.putString("modePluginFilePath", path);
            bundle.putString("modeName", modeName);
            intent.putExtras(bundle);
            this.broadcastSender.sendBroadcast(intent);
            return;
        }
        Log.debug("PluginInfoPresenter", "preset plugin mode has no installing file");
        Log.debug("PluginInfoPresenter", "show mode = {} ", new String[]{modeName});
        Intent intentAddMode = new Intent("com.huawei.action_MODE_PLUGIN_ADD");
        Bundle bundleAddMode = new Bundle();
        bundleAddMode.putString("modeName", modeName);
        intentAddMode.putExtras(bundleAddMode);
        this.broadcastSender.sendBroadcast(intentAddMode);
        this.view.updatePluginStatus(modeName, 7);
    }

    @Override
    public final void startRetrievingData() {
        // The loading flag is set before the request, and dataListener clears it when the list
        // arrives while the view is active.
        this.view.setLoading(true);
        if (this.isChinaRegion) {
            this.pluginModel.loadChinaPluginInfoList(this.dataListener);
        } else {
            this.pluginModel.loadGlobalPluginInfoList(this.dataListener);
        }
    }

    final class ListProgressListener implements ProgressListener {
        ListProgressListener() {
        }

        @Override
        public final void update(String packageName, long currentSize, long totalSize, boolean isFinished) {
            int percent;
            if (!PluginListPresenterImpl.this.view.isActive()) {
                return;
            }
            if (totalSize != 0) {
                percent = (int) ((100 * currentSize) / totalSize);
            } else {
                percent = 0;
            }
            Log.debug("PluginInfoPresenter", "progress = {} ", new Integer[]{Integer.valueOf(percent)});
            PluginListPresenterImpl.this.view.updatePluginDownloadProgress(packageName, percent);
            if (percent == 100) {
                PluginListPresenterImpl.this.view.updatePluginStatus(packageName, 2);
            }
        }
    }

    final class ListStatusListener implements StatusListener {
        ListStatusListener() {
        }

        @Override
        public final void update(String packageName, int statusCode) {
            if (PluginListPresenterImpl.this.view != null && PluginListPresenterImpl.this.view.isActive()) {
                PluginListPresenterImpl.this.view.updatePluginStatus(packageName, statusCode);
            }
        }
    }
}
