/*
 * Drives a plugin detail screen by passing requests from the view to a PluginInfoModel and pushing
 * the model's callbacks back to the view. createDetailListener sets the package being viewed and
 * registers one progress listener and one status listener, each only once. All callbacks are
 * filtered by that package name, so until it is set, progress, status and data updates are
 * ignored. Downloads go either to PluginMarketManager for cloud plugins or to the model after a
 * temp file is prepared. Mode install and add requests leave as local broadcasts, and onDestroy
 * unregisters both listeners.
 */
package app.plugin.ui;

import com.huawei.camera.R;
import app.beauty.FeatureViewUtil;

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
import com.huawei.pluginmarket.util.PluginMarketConstant;
import app.plugin.util.PluginUtils;
import app.cyrotix.ActionRunnable;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.ui.activity.PluginDetailFragment;
import com.huawei.pluginmarket.ui.contract.PluginDetailContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

public final class PluginDetailPresenterImpl implements PluginDetailContract.PluginDetailPresenter {
    private Context context;
    /**
     * Pushes each loaded entry whose package name equals pluginName to the view. A null list, an
     * inactive view, or a null pluginName results in no update.
     */
    private final OnLoadPluginDataListener dataListener = new OnLoadPluginDataListener() {
        @Override
        public final void onLoadComplete(List<PluginInfo> pluginInfoList) {
            if (!PluginDetailPresenterImpl.this.view.isActive() || pluginInfoList == null) {
                return;
            }
            for (PluginInfo info : pluginInfoList) {
                if (info != null && info.getPackageName().equals(PluginDetailPresenterImpl.this.pluginName)) {
                    PluginDetailPresenterImpl.this.view.updateDetail(info);
                }
            }
        }
    };
    private boolean isChinaRegion;
    private LocalBroadcastManager broadcastSender;
    /**
     * Package name of the plugin on screen; it is the filter used by every listener callback.
     */
    private String pluginName = null;
    private PluginInfoModel pluginModel;
    /**
     * Listeners are created lazily by createDetailListener and set back to null by onDestroy, so a
     * later createDetailListener registers fresh ones.
     */
    private ProgressListener progressListener = null;
    private DetailStatusListener statusListener = null;
    private PluginDetailContract.PluginDetailView view;

    /**
     * Binds itself to the view through setPresenter, so the view holds this presenter for its
     * calls.
     */
    public PluginDetailPresenterImpl(Context context, PluginDetailFragment view, PluginInfoModelDelegate model, boolean isChinaRegion) {
        this.context = context;
        this.view = view;
        this.pluginModel = model;
        view.setPresenter(this);
        this.broadcastSender = LocalBroadcastManager.getInstance(this.context);
        this.isChinaRegion = isChinaRegion;
    }

    @Override
    public final void cancelLoadingPluginFile(String packageName) {
        this.pluginModel.cancelLoadingPluginFile(packageName);
    }

    /**
     * Can be called again for another package. Only pluginName changes, and the existing listeners
     * pick it up because they read the field on each callback.
     */
    @Override
    public final void createDetailListener(String packageName) {
        this.pluginName = packageName;
        if (this.progressListener == null) {
            this.progressListener = new DetailProgressListener();
            this.pluginModel.addProgressListener(this.progressListener);
        }
        if (this.statusListener == null) {
            this.statusListener = new DetailStatusListener();
            this.pluginModel.addPluginStatusListener(this.statusListener);
        }
    }

    @Override
    public final void loadPluginDrawableList() {
        this.view.updatePluginPictureDrawableList();
    }

    @Override
    public final void loadPluginFile(@NonNull PluginInfo pluginInfo) {
        // Without a network, the call only posts an ActionRunnable to the UI thread and returns,
        // so the view's progress state stays unchanged.
        Log.debug("PluginDetailPresenter", "pluginFileId is = {} ", new String[]{pluginInfo.getPluginFileId()});
        if (!NetworkUtil.isNetworkAvaliable(this.context)) {
            AppUtil.runOnUiThread(new ActionRunnable(this, 1));
            return;
        }
        this.view.showDownloadProgressView();
        // The status text is the file size divided by 100, passed through the locale's percent
        // format, and it is sent with status code 5.
        this.view.updatePluginStatus(NumberFormat.getPercentInstance().format((((double) pluginInfo.getFileSize()) * 1.0d) / 100.0d), 5);
        // A cloud plugin is installed through PluginMarketManager, so no temp file is made and the
        // model does not load the file.
        if ("cloudPlugin".equals(pluginInfo.getType())) {
            PluginMarketManager.getInstance(this.context).installPlugin(pluginInfo.getPackageName());
            return;
        }
        // The temp file lives in the plugin install directory, named after the plugin file with a
        // ".tempplugin" suffix. Failure to create it is only logged, and the model load still
        // runs.
        File tempPlugin = new File(PluginUtils.getPluginInstallDir(this.context), pluginInfo.getPluginFileName() + ".tempplugin");
        if (!tempPlugin.exists()) {
            try {
                if (!tempPlugin.createNewFile()) {
                    Log.warn("PluginDetailPresenter", "create temp plugin files failed");
                }
            } catch (IOException e) {
                FeatureViewUtil.appendIoError(e, new StringBuilder("create temp plugin files exception:"), "PluginDetailPresenter");
            }
        }
        this.pluginModel.loadPluginFile(pluginInfo);
    }

    /**
     * A null or empty list is logged and does nothing.
     */
    @Override
    public final void loadPluginPictureList(List<String> pluginPictureList) {
        if (pluginPictureList == null) {
            Log.error("PluginDetailPresenter", "loadPluginPictureList is null!");
        } else if (pluginPictureList.size() == 0) {
            Log.error("PluginDetailPresenter", "loadPluginPictureList: size is 0");
        } else {
            for (String picUrl : pluginPictureList) {
                // Pictures stored on the device are shown directly without downloading.
                if (picUrl.contains("/hw_product/etc/camera/cameraplugins")) {
                    if (!this.view.isActive()) {
                        return;
                    }
                    // The whole list goes to the view as soon as one entry is a local path, so the
                    // other entries are not downloaded either.
                    this.view.updatePluginPictureUrlList(pluginPictureList);
                    return;
                }
            }
            // Without a network and without a local entry, nothing is loaded and the view is not
            // told.
            if (NetworkUtil.isNetworkAvaliable(this.context)) {
                this.pluginModel.loadPictureList(pluginPictureList);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Each listener is removed only if it was registered and a model exists, and the field is
        // then nulled so the removal is not repeated.
        if (!(this.progressListener == null || this.pluginModel == null)) {
            this.pluginModel.removeProgressListener(this.progressListener);
            this.progressListener = null;
        }
        if (!(this.statusListener == null || this.pluginModel == null)) {
            this.pluginModel.removePluginStatusListener(this.statusListener);
            this.statusListener = null;
        }
    }

    /**
     * Copies the plugin file into the install directory first. A non-empty returned path means a
     * file was installed, and only that case sends the install broadcast carrying the path.
     */
    @Override
    public final void showPluginMode(String pluginName, String pluginFileName) {
        Log.debug("PluginDetailPresenter", "installPluginMode");
        String path = this.pluginModel.copyPluginFileToInstallDirectory(pluginFileName);
        if (!TextUtils.isEmpty(path)) {
            Log.debug("PluginDetailPresenter", "preset plugin mode has installing file");
            Log.debug("PluginDetailPresenter", "modePluginFilePath = {} ", new String[]{path});
            Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_INSTALL");
            Bundle bundle = new Bundle();
            bundle.putString("modePluginFilePath", path);
            bundle.putString("modeName", pluginName);
            intent.putExtras(bundle);
            // LocalBroadcastManager delivers only to receivers registered in this app process.
            this.broadcastSender.sendBroadcast(intent);
            return;
        }
        Log.debug("PluginDetailPresenter", "preset plugin mode has no installing file");
        Log.debug("PluginDetailPresenter", "show mode = {} ", new String[]{pluginName});
        // With no file copied, the mode is added by name and the view gets the success string with
        // status code 7. The install branch sends no status update.
        Intent intentAddMode = new Intent("com.huawei.action_MODE_PLUGIN_ADD");
        Bundle bundleAddMode = new Bundle();
        bundleAddMode.putString("modeName", pluginName);
        intentAddMode.putExtras(bundleAddMode);
        this.broadcastSender.sendBroadcast(intentAddMode);
        this.view.updatePluginStatus(this.context.getString(R.string.preset_plugin_success), 7);
    }

    @Override
    public final void startRetrievingData() {
        Log.debug("PluginDetailPresenter", "startRetrievingData");
        // The region flag fixed at construction picks which preset list the model loads. Both
        // results arrive in dataListener.
        if (this.isChinaRegion) {
            this.pluginModel.loadChinaPresetPluginInfoList(this.dataListener);
        } else {
            this.pluginModel.loadGlobalPresetPluginInfoList(this.dataListener);
        }
    }

    /**
     * Static so that a runnable holding only the presenter can show the toast through the
     * presenter's context.
     */
    public static void showNetworkErrorToast(PluginDetailPresenterImpl presenter) {
        Toast.makeText(presenter.context, presenter.context.getString(R.string.plugin_model_address_get_failed), Toast.LENGTH_SHORT).show();
    }

    final class DetailProgressListener implements ProgressListener {
        DetailProgressListener() {
        }

        @Override
        public final void update(String packageName, long currentSize, long totalSize, boolean isFinished) {
            if (PluginDetailPresenterImpl.this.pluginName != null && !StringUtil.isEmptyString(packageName) && PluginDetailPresenterImpl.this.pluginName.equals(packageName)) {
                if (!PluginDetailPresenterImpl.this.view.isActive()) {
                    return;
                }
                int progress;
                if (totalSize != 0) {
                    progress = (int) ((100 * currentSize) / totalSize);
                } else {
                    progress = 0;
                }
                Log.debug("PluginDetailPresenter", "progress is = {}", new Integer[]{Integer.valueOf(progress)});
                PluginDetailPresenterImpl.this.view.updatePluginDownloadProgress(progress);
                // Reaching 100 also sets the status to the download-success text with code 2.
                if (progress == 100) {
                    PluginDetailPresenterImpl.this.view.updatePluginStatus(PluginDetailPresenterImpl.this.context.getString(R.string.download_success), 2);
                }
            }
        }
    }

    final class DetailStatusListener implements StatusListener {
        DetailStatusListener() {
        }

        @Override
        public final void update(String packageName, int statusCode) {
            // A status update is shown only for the chosen package, and only while the view is
            // present and active.
            if (PluginDetailPresenterImpl.this.pluginName == null || !PluginDetailPresenterImpl.this.pluginName.equals(packageName)) {
                return;
            }
            if (PluginDetailPresenterImpl.this.view != null && PluginDetailPresenterImpl.this.view.isActive()) {
                // The status code is sent both raw and as display text from
                // PluginMarketConstant.getShowContent.
                PluginDetailPresenterImpl.this.view.updatePluginStatus(PluginMarketConstant.getShowContent(statusCode, PluginDetailPresenterImpl.this.context), statusCode);
            }
        }
    }
}
