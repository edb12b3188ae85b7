/*
 * Declares how external plugin records are kept and looked up: added, cleared or removed, found by
 * plugin id or symbolic name, listed whole, or filtered by symbolic name and version.
 */
package com.huawei.camera2.plugin;

import android.content.Context;

import java.util.List;

public interface ICameraExternalPluginInfoManager {
    public void clearPluginInfo(Context context, CameraExternalPluginInfo pluginInfo);
    public void addPluginInfo(CameraExternalPluginInfo reason);
    public CameraExternalPluginInfo getPluginInfo(String pluginId);
    public CameraExternalPluginInfo getPluginInfoBySymbolicName(String symbolicName);
    public void removePluginInfo(String pluginId);
    public List<CameraExternalPluginInfo> getPluginInfoList();
    public long getPluginId(String symbolicName);
    public List<CameraExternalPluginInfo> filterNotExistPluginInfoList(String symbolicName, String version);
}
