/*
 * Contract for the plugin market data layer. It loads plugin info lists by region or preset set
 * and returns each result through an OnLoadPluginDataListener. It also fetches plugin files,
 * resource files and pictures, copies a plugin file into the install directory, and keeps
 * add/remove pairs for progress and status listeners.
 */
package com.huawei.pluginmarket.model;

import app.plugin.market.PluginInfo;

import android.content.res.Resources;

import java.util.List;

public interface PluginInfoModel {
    void loadPluginInfoList(OnLoadPluginDataListener onLoadPluginDataListener);

    void loadChinaPluginInfoList(OnLoadPluginDataListener onLoadPluginDataListener);

    void loadGlobalPluginInfoList(OnLoadPluginDataListener onLoadPluginDataListener);

    void loadChinaPresetPluginInfoList(OnLoadPluginDataListener onLoadPluginDataListener);

    void loadGlobalPresetPluginInfoList(OnLoadPluginDataListener onLoadPluginDataListener);

    void removePluginDataListener(OnLoadPluginDataListener onLoadPluginDataListener);

    String copyPluginFileToInstallDirectory(String filePath);

    String getContentDescription(Resources resources, String packageName, String className);

    void addProgressListener(ProgressListener progressListener);

    void removeProgressListener(ProgressListener progressListener);

    void addPluginStatusListener(StatusListener pluginListener);

    void removePluginStatusListener(StatusListener pluginListener);

    void loadPluginFile(PluginInfo info);

    void loadPluginResFile(PluginInfo info);

    void cancelLoadingPluginFile(String name);

    void clearAllLoadingPluginFileTask();

    void loadPictureList(List<String> photos);

    void updatePluginFileDownloads(String name);

    /**
     * These two update overloads have the same signatures as StatusListener.update and
     * ProgressListener.update.
     */
    void update(String pluginName, int status);

    void update(String pluginName, long totalSize, long loadedSize, boolean isLoading);
}
