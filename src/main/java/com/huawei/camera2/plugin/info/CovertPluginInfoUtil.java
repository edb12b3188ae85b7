/*
 * Builds PluginInfo records. getBasePluginInfo returns a new record with every field set to an
 * empty string, zero, an empty list or a fixed default. covertBasicInfoToPluginInfo starts from
 * that default, copies in each cloud BasicPluginInfo field that is present, tags the record with
 * the cloud-plugin type and sets its status from the install flags. CloudPluginInfos also uses
 * getBasePluginInfo as its not-found result.
 */
package com.huawei.camera2.plugin.info;

import android.content.Context;

import com.huawei.camera.R;
import com.huawei.pluginmarket.model.PluginInfo;
import com.huawei.pluginmarket.model.cloud.BasicPluginInfo;

import java.util.ArrayList;

/**
 * Tool class, will bring a plug-in basic information(BasicPluginInfo)Transform into the plug-in(PluginInfo)
 */
public class CovertPluginInfoUtil {
    /**
     * Divisor for the package size: a size of 5120 is stored as 5.
     */
    private static final int KB_TO_MB = 1024;

    private CovertPluginInfoUtil() {
    }

    /**
     * Will carry the basic plug-in information(BasicPluginInfo)Transform into the plug-in(PluginInfo)
     *
     * @param context context
     * @param info info
     * @return PluginInfo
     */
    public static PluginInfo covertBasicInfoToPluginInfo(Context context, BasicPluginInfo info) {
        // Entries with no display name give null, and the callers in ExternalPluginManager skip
        // them.
        if (info == null || !info.getDisplayName().isPresent()) {
            return null;
        }
        PluginInfo pluginInfo = getBasePluginInfo();
        pluginInfo.setType(CloudPluginInfos.CLOUD_PLUGIN);
        if (info.getPluginName().isPresent()) {
            pluginInfo.setName(info.getPluginName().get());
        }
        if (info.getDisplayName().isPresent()) {
            pluginInfo.setTitle(info.getDisplayName().get());
        }
        if (info.getBriefDescription().isPresent()) {
            pluginInfo.setBrief(info.getBriefDescription().get());
        }
        pluginInfo.setFileSize(info.getPluginPackageSize() / KB_TO_MB);
        if (info.getVersionName().isPresent()) {
            pluginInfo.setVersionInfo(info.getVersionName().get());
        }
        pluginInfo.setVersion(info.getVersionCode());
        // The status is chosen in order: 0 by default, 7 if installed, and 3 if installed and a
        // newer version exists. hasNewerVersion is checked only for installed entries.
        pluginInfo.setStatus(0);
        if (info.isInstalled()) {
            pluginInfo.setStatus(7);
            if (info.hasNewerVersion()) {
                pluginInfo.setStatus(3);
            }
        }

        if (info.getIcon().isPresent()) {
            pluginInfo.setIconDrawable(info.getIcon().get());
        }
        // Only the first category is checked, and only the value ArLens maps to a localized label;
        // any other category keeps the empty default. A null context skips this step.
        if (info.getCategory().size() > 0 && context != null) {
            if ("ArLens".equals(info.getCategory().get(0))) {
                pluginInfo.setFirstLevelCategory(
                        context.getString(R.string.capture_mode_cosplay2));
            }
        }
        return pluginInfo;
    }

    /**
     * Get basic information on the plug-in
     *
     * @return PluginInfo
     */
    public static PluginInfo getBasePluginInfo() {
        // Each call returns a new object, so callers can change the result without touching other
        // records.
        PluginInfo info = new PluginInfo();
        info.setSupportDeviceModels("");
        info.setDownloadPluginFileUrl("");
        info.setDownloadPluginResUrl("");
        info.setDownloads(0);
        info.setVersionInfo("");
        info.setIconUrl("");
        info.setDetail("");
        info.setDeveloper("");
        info.setIconDrawable(null);
        info.setDetailDrawables(new ArrayList<>(0));
        info.setFirstLevelCategory("");
        info.setPluginFileId("");
        info.setType("");
        info.setName("");
        info.setPrice("0");
        info.setTitle("");
        info.setBrief("");
        info.setDetail("");
        info.setStyle("dark");
        info.setPictureIdList(new ArrayList<>(0));
        info.setPluginResName("");
        info.setFileSize(0);
        info.setOsgiVersion("2");
        info.setPluginFileName("");
        info.setStatus(0);
        return info;
    }

}
