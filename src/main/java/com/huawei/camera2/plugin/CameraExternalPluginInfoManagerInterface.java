/*
 * Contract for a registry of CameraExternalPluginInfo records. Records are looked up by a string
 * key or by symbolic name, and the registry also supports removal, clearing through a Context, a
 * numeric id per symbolic name, and filtering against a download path and a preset path.
 */
package com.huawei.camera2.plugin;

import android.content.Context;

import java.util.List;


public interface CameraExternalPluginInfoManagerInterface {
    void addPluginInfo(CameraExternalPluginInfo pluginInfo);

    void clearPluginInfo(Context context, CameraExternalPluginInfo pluginInfo);

    List<CameraExternalPluginInfo> filterNotExistPluginInfoList(String downloadPath, String presetPath);

    long getPluginId(String symbolicName);

    CameraExternalPluginInfo getPluginInfo(String key);

    CameraExternalPluginInfo getPluginInfoBySymbolicName(String symbolicName);

    List<CameraExternalPluginInfo> getPluginInfoList();

    void removePluginInfo(String key);
}
