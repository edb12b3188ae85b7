package com.huawei.camera2.plugin;

import android.content.Context;

import java.util.List;


/**
 * Keeps the known external plugin infos and looks them up by key or symbolic name.
 */
public interface CameraExternalPluginInfoManagerInterface {
    void addPluginInfo(CameraExternalPluginInfo pluginInfo);

    void clearPluginInfo(Context context, CameraExternalPluginInfo pluginInfo);

    List<CameraExternalPluginInfo> filterNotExistPluginInfoList(String str, String other);

    long getPluginId(String str);

    CameraExternalPluginInfo getPluginInfo(String str);

    CameraExternalPluginInfo getPluginInfoBySymbolicName(String str);

    List<CameraExternalPluginInfo> getPluginInfoList();

    void removePluginInfo(String str);
}
