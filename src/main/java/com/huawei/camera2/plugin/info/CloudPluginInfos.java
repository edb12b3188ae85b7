/*
 * Keeps one lazily created, process-wide registry of plugin records in four lists: preset,
 * installed, online and all. Each list has its own lock object. Records reach the all-plugins list
 * through addToAllPlugins, which merges by equals: a matching stored record is patched in place
 * when isUpdateNeed agrees, and a record with no match is appended. Lookups, status updates and
 * detail updates by name scan that same list under its lock and change the stored objects
 * directly, so anyone holding a returned record sees later changes. The getters return the list
 * fields themselves, not copies.
 */
package com.huawei.camera2.plugin.info;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.PluginInfo;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data reservoir
 */
@SuppressWarnings("unchecked")
public class CloudPluginInfos {
    /**
     * NewCloudPlugin
     */
    public static final String CLOUD_PLUGIN = "cloudPlugin";
    private static final String TAG = CloudPluginInfos.class.getSimpleName();
    /**
     * Assigned by getInstance; volatile makes the reference written there visible to other threads
     * that read it.
     */
    private static volatile CloudPluginInfos instance = null;
    /**
     * Separate monitor objects let work on one list go ahead without waiting for work on another
     * list.
     */
    private final Object syncInstallLock = new Object();
    private final Object syncOnlineLock = new Object();
    private final Object syncPresetLock = new Object();
    private final Object syncAllLock = new Object();
    private ArrayList<PluginInfo> presetPlugins = new ArrayList();
    private ArrayList<PluginInfo> installedPlugins = new ArrayList();
    private ArrayList<PluginInfo> onLinePlugins = new ArrayList();
    /**
     * Master list built by addToAllPlugins; getPluginByName, updatePluginStatus and
     * updateDetailInfo read and change only this list.
     */
    private ArrayList<PluginInfo> allPlugins = new ArrayList();

    private CloudPluginInfos() {
    }

    /**
     * Lazily created singleton
     *
     * @return CloudPluginInfos
     */
    public static CloudPluginInfos getInstance() {
        // The first call creates the registry and every later call returns that same object.
        if (instance == null) {
            instance = new CloudPluginInfos();
        }
        return instance;
    }

    /**
     * Copies a detail field onto the record only when its Optional is present, so an absent value
     * keeps what the record already held. The picture list, tags and video paths are always
     * overwritten. The release date is stored through setVersion as the value of its getTime().
     */
    private void updateDetail(@NonNull PluginInfo pluginInfo, @NonNull DetailPluginInfo detail) {
        if (detail.getDeveloper().isPresent()) {
            pluginInfo.setDeveloper(detail.getDeveloper().get());
        }
        if (detail.getDetailDescription().isPresent()) {
            pluginInfo.setDetail(detail.getDetailDescription().get());
        }
        pluginInfo.setDetailDrawables(detail.getDetailPictureList());
        if (detail.getPrice().isPresent()) {
            pluginInfo.setPrice(detail.getPrice().get());
        }
        if (detail.getPrivacyPolicy().isPresent()) {
            pluginInfo.setPrivacyPolicy(detail.getPrivacyPolicy().get());
        }
        if (detail.getReleaseDate().isPresent()) {
            pluginInfo.setVersion(detail.getReleaseDate().get().getTime());
        }
        // Tags and video paths are stored in their own fields.
        pluginInfo.setTags(detail.getTags());
        pluginInfo.setVideoPath(detail.getVideoPaths());
    }

    /**
     * @param pluginInfo pluginInfo
     * @param needNotify needNotify
     */
    public void addToAllPlugins(List<PluginInfo> pluginInfo, boolean needNotify) {
        // A null list is ignored, and an empty list adds nothing.
        if (pluginInfo == null) {
            return;
        }
        synchronized (syncAllLock) {
            // Each incoming record is compared with equals against every stored record, stopping
            // at the first match. Example: stored [A, B] with incoming [B', C], where B' equals B,
            // patches B if isUpdateNeed agrees and appends C, giving [A, B, C].
            for (PluginInfo pluginInfoEach : pluginInfo) {
                boolean isAllPluginsExisted = true;
                for (PluginInfo allPluginInfo : allPlugins) {
                    if (allPluginInfo.equals(pluginInfoEach)) {
                        // Only seven display fields are copied across. The stored object stays in
                        // place, so references to it held elsewhere keep working.
                        if (allPluginInfo.isUpdateNeed(pluginInfoEach, needNotify)) {
                            Log.debug(TAG, allPluginInfo.toString() + " need update to " + pluginInfoEach);
                            allPluginInfo.setTitle(pluginInfoEach.getTitle());
                            allPluginInfo.setBrief(pluginInfoEach.getBrief());
                            allPluginInfo.setFirstLevelCategory(pluginInfoEach.getFirstLevelCategory());
                            allPluginInfo.setStatus(pluginInfoEach.getStatus());
                            allPluginInfo.setDetail(pluginInfoEach.getDetail());
                            allPluginInfo.setDeveloper(pluginInfoEach.getDeveloper());
                            allPluginInfo.setPrivacyPolicy(pluginInfoEach.getPrivacyPolicy());
                        }
                        isAllPluginsExisted = false;
                        break;
                    }
                }
                // Appended records join allPlugins at once, so a second equal record in the same
                // incoming list is merged into the first one instead of being added again.
                if (isAllPluginsExisted) {
                    allPlugins.add(pluginInfoEach);
                }
            }
        }
    }

    /**
     * Hook for data change notification; currently does nothing
     */
    private void notifyDateChanged() {
    }

    /**
     * @return ArrayList<PluginInfo>
     */
    public ArrayList<PluginInfo> getAllPlugins() {
        // Hands back the stored list reference itself, so later merges show through it.
        ArrayList<PluginInfo> rebuildAllPlugin = null;
        synchronized (syncAllLock) {
            if (allPlugins != null) {
                rebuildAllPlugin = allPlugins;
            }
        }
        return rebuildAllPlugin;
    }

    /**
     * @return ArrayList<PluginInfo>
     */
    public ArrayList<PluginInfo> getInstalledPlugins() {
        ArrayList<PluginInfo> rebuildInstalledPlugins = null;
        synchronized (syncInstallLock) {
            if (installedPlugins != null) {
                rebuildInstalledPlugins = installedPlugins;
            }
        }
        return rebuildInstalledPlugins;
    }

    /**
     * @return ArrayList<PluginInfo>
     */
    public ArrayList<PluginInfo> getOnLinePlugins() {
        ArrayList<PluginInfo> rebuildOnLinePlugins = null;
        synchronized (syncPresetLock) {
            if (onLinePlugins != null) {
                rebuildOnLinePlugins = onLinePlugins;
            }
        }
        return rebuildOnLinePlugins;
    }

    /**
     * @param pluginName pluginName
     * @return PluginInfo
     */
    public PluginInfo getPluginByName(String pluginName) {
        // A null or unknown name matches no record and falls through to the default record below.
        PluginInfo rebuildPluginInfo = null;
        synchronized (syncAllLock) {
            for (PluginInfo allPluginsinfo : allPlugins) {
                if (allPluginsinfo.getName().equals(pluginName)) {
                    rebuildPluginInfo = allPluginsinfo;
                    return rebuildPluginInfo;
                }
            }
        }

        // A fresh default record is built on every miss, so callers never get null. It is not
        // added to the list, so any change made to it is not kept.
        return CovertPluginInfoUtil.getBasePluginInfo();
    }

    /**
     * @return ArrayList<PluginInfo>
     */
    public ArrayList<PluginInfo> getPresetPlugins() {
        ArrayList<PluginInfo> rebuildPresetPlugins = null;
        synchronized (syncPresetLock) {
            if (presetPlugins != null) {
                rebuildPresetPlugins = presetPlugins;
            }
        }
        return rebuildPresetPlugins;
    }

    /**
     * @param pluginName   pluginName
     * @param detailPlugin detailPlugin
     */
    public void updateDetailInfo(@NonNull String pluginName, @NonNull DetailPluginInfo detailPlugin) {
        // Every record with a matching name is updated, not just the first one.
        synchronized (syncAllLock) {
            for (PluginInfo pluginInfo : allPlugins) {
                if (pluginName.equals(pluginInfo.getName())) {
                    updateDetail(pluginInfo, detailPlugin);
                }
            }
        }
    }

    /**
     * @param updatedInstalledPlugin updatedInstalledPlugin
     */
    public void updateInstallPlugins(ArrayList<PluginInfo> updatedInstalledPlugin) {
        synchronized (syncInstallLock) {
            // Appends with no check for duplicates, so passing the same records twice stores them
            // twice.
            installedPlugins.addAll(updatedInstalledPlugin);
        }
    }

    /**
     * @param updatedOnlinePlugins updatedOnlinePlugins
     */
    public void updateOnlinePlugins(ArrayList<PluginInfo> updatedOnlinePlugins) {
        synchronized (syncOnlineLock) {
            onLinePlugins.addAll(updatedOnlinePlugins);
        }
    }

    /**
     * update plugin status
     *
     * @param pluginName pluginName
     * @param status     status
     */
    public void updatePluginStatus(@NonNull String pluginName, int status) {
        // Stops at the first name that matches; a name that matches nothing is ignored and no
        // error is raised.
        synchronized (syncAllLock) {
            for (PluginInfo info : allPlugins) {
                if (info.getName().equals(pluginName)) {
                    info.setStatus(status);
                    notifyDateChanged();
                    return;
                }
            }
        }
    }

    /**
     * @param updatedpresetPlugins updatedpresetPlugins
     */
    public void updatePresetPlugins(ArrayList<PluginInfo> updatedpresetPlugins) {
        synchronized (syncPresetLock) {
            presetPlugins.addAll(updatedpresetPlugins);
        }
    }
}
