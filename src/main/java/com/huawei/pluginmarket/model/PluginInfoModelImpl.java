/*
 * Forwards each call of the PluginInfoModel interface, unchanged, to one RemotePluginInfoModel
 * given at construction, and passes its result straight back. The class adds no state or logic of
 * its own, so listener registration, list loading, file downloads and progress updates all behave
 * exactly as the remote model does. getInstance keeps one shared instance, built lazily under a
 * class-level lock.
 */
package com.huawei.pluginmarket.model;

import android.content.Context;
import android.content.res.Resources;

import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.model.source.remote.RemotePluginInfoModel;

import java.util.List;

/**
 * PluginInfoModelImpl
 */
public class PluginInfoModelImpl implements PluginInfoModel {

    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees its
     * delegate fully set; the double-checked lock in getInstance depends on this.
     */
    private static volatile PluginInfoModelImpl instance;

    /**
     * Assigned only in the constructor, and every method dereferences it, so a null delegate fails
     * with a NullPointerException on the first call rather than here.
     */
    private RemotePluginInfoModel pluginInfoModel;

    /**
     * constructor
     *
     * @param context context
     * @param pluginInfoModel pluginInfoModel
     */
    public PluginInfoModelImpl(Context context, RemotePluginInfoModel pluginInfoModel) {
        this.pluginInfoModel = pluginInfoModel;
    }

    /**
     * Only the first call's arguments are used; later calls return that same instance and ignore
     * the context and model they pass, even when these differ.
     */
    public static PluginInfoModelImpl getInstance(Context context,
            RemotePluginInfoModel pluginInfoModel) {
        if (instance == null) {
            synchronized (PluginInfoModelImpl.class) {
                // Checked again under the lock because two threads can both see null above;
                // without this second check each would build its own instance.
                if (instance == null) {
                    instance = new PluginInfoModelImpl(context, pluginInfoModel);
                }
            }
        }
        return instance;
    }

    @Override
    public void addPluginStatusListener(StatusListener statusListener) {
        pluginInfoModel.addPluginStatusListener(statusListener);
    }

    @Override
    public void addProgressListener(ProgressListener progressListener) {
        pluginInfoModel.addProgressListener(progressListener);
    }

    @Override
    public void cancelLoadingPluginFile(String key) {
        pluginInfoModel.cancelLoadingPluginFile(key);
    }

    @Override
    public void clearAllLoadingPluginFileTask() {
        pluginInfoModel.clearAllLoadingPluginFileTask();
    }

    @Override
    public String copyPluginFileToInstallDirectory(String key) {
        return pluginInfoModel.copyPluginFileToInstallDirectory(key);
    }

    @Override
    public String getContentDescription(Resources resources, String str1, String str2) {
        return pluginInfoModel.getContentDescription(resources, str1, str2);
    }

    @Override
    public void loadChinaPluginInfoList(OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.loadChinaPluginInfoList(onLoadPluginInfoListListener);
    }

    @Override
    public void loadChinaPresetPluginInfoList(
            OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.loadChinaPresetPluginInfoList(onLoadPluginInfoListListener);
    }

    @Override
    public void loadGlobalPluginInfoList(OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.loadGlobalPluginInfoList(onLoadPluginInfoListListener);
    }

    @Override
    public void loadGlobalPresetPluginInfoList(
            OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.loadGlobalPresetPluginInfoList(onLoadPluginInfoListListener);
    }

    @Override
    public void loadPictureList(List<String> pluginFileIdList) {
        pluginInfoModel.loadPictureList(pluginFileIdList);
    }

    /**
     * The PluginInfo type here is the one imported from app.plugin.market, not the model class of
     * that name; a model entry is converted with its toMarketInfo method first.
     */
    @Override
    public void loadPluginFile(PluginInfo pluginInfo) {
        pluginInfoModel.loadPluginFile(pluginInfo);
    }

    @Override
    public void loadPluginInfoList(OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.loadPluginInfoList(onLoadPluginInfoListListener);
    }

    @Override
    public void loadPluginResFile(PluginInfo pluginInfo) {
        pluginInfoModel.loadPluginResFile(pluginInfo);
    }

    @Override
    public void removePluginDataListener(
            OnLoadPluginDataListener onLoadPluginInfoListListener) {
        pluginInfoModel.removePluginDataListener(onLoadPluginInfoListListener);
    }

    @Override
    public void removePluginStatusListener(StatusListener statusListener) {
        pluginInfoModel.removePluginStatusListener(statusListener);
    }

    @Override
    public void removeProgressListener(ProgressListener progressListener) {
        pluginInfoModel.removeProgressListener(progressListener);
    }

    /**
     * Of the two update overloads, this one carries download progress and size as longs; both
     * values go to the delegate as given, with no range check.
     */
    @Override
    public void update(String pluginName, long downloadProgress, long downloadSize,
            boolean isPersonalPlugin) {
        pluginInfoModel.update(pluginName, downloadProgress, downloadSize, isPersonalPlugin);
    }

    @Override
    public void updatePluginFileDownloads(String serviceToken) {
        pluginInfoModel.updatePluginFileDownloads(serviceToken);
    }

    /**
     * This overload takes only the plugin name and the user's choice flag, also passed through
     * untouched.
     */
    @Override
    public void update(String pluginName, int userChoiceFlag) {
        pluginInfoModel.update(pluginName, userChoiceFlag);
    }

}
