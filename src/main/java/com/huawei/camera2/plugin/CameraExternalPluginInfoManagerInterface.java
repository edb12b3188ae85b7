package com.huawei.camera2.plugin;

import android.content.Context;

import java.util.List;

import app.camera.plugins.PluginInfo;

/**
 * Keeps the known external plugin infos and looks them up by key or symbolic name.
 */
public interface CameraExternalPluginInfoManagerInterface {
    void addPluginInfo(PluginInfo pluginInfo);

    void clearPluginInfo(Context context, PluginInfo pluginInfo);

    List<PluginInfo> filterNotExistPluginInfoList(String str, String other);

    long getPluginId(String str);

    PluginInfo getPluginInfo(String str);

    PluginInfo getPluginInfoBySymbolicName(String str);

    List<PluginInfo> getPluginInfoList();

    void removePluginInfo(String str);
}
