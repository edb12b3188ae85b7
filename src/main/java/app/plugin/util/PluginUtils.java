package app.plugin.util;

import android.content.Context;

import app.plugin.market.PluginInfo;

import com.huawei.camera2.function.zoom.capbility.ZoomJudgeUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.pluginmarket.model.cloud.BasicPluginInfo;
import com.huawei.pluginmarket.util.ImageCacheConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Small helpers of the plugin market (plugin infos, plugin folders) and of the zoom ratio
 * comparisons that the market's callers share.
 */
public final class PluginUtils {
    /** Divisor of the package size: bytes to kilobytes. */
    private static final int KB_TO_MB = 1024;

    /** Plugin status: offered for download. */
    private static final int STATUS_DOWNLOAD = 0;

    /** Plugin status: installed, a newer version exists. */
    private static final int STATUS_UPDATE = 3;

    /** Plugin status: installed. */
    private static final int STATUS_INSTALLED = 7;

    private PluginUtils() {
    }

    /**
     * A plugin info with every field set to its empty default (status: offered for download).
     *
     * @return a new plugin info
     */
    public static PluginInfo newDefaultInfo() {
        // Strings start empty and lists start empty rather than null; only the icon drawable
        // starts null.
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
        info.setPluginFileId("");
        info.setType("");
        info.setPackageName("");
        info.setPrice("0");
        info.setTitle("");
        info.setBrief("");
        info.setPictureIdList(new ArrayList<>(0));
        info.setPluginResName("");
        info.setFileSize(0);
        info.setOsginVersion("2");
        info.setPluginFileName("");
        // On this info the version code holds the plugin status, not a version; 0 is the download
        // status.
        info.setVersionCode(STATUS_DOWNLOAD);
        return info;
    }

    /**
     * The plugin info of a plugin the cloud reports. The version code of the info carries the
     * plugin status: 7 installed, 3 installed with a newer version, else 0.
     *
     * @param basicInfo what the cloud reports
     * @return the plugin info, or null when the report has no display name
     */
    public static PluginInfo buildCloudPlugin(BasicPluginInfo basicInfo) {
        // A report without a display name gives null, so callers must handle null.
        if (basicInfo == null || !basicInfo.getDisplayName().isPresent()) {
            return null;
        }
        PluginInfo info = newDefaultInfo();
        info.setType("cloudPlugin");
        // Optional fields that are absent keep the empty defaults of newDefaultInfo.
        basicInfo.getPluginName().ifPresent(info::setPackageName);
        info.setTitle(basicInfo.getDisplayName().get());
        basicInfo.getBriefDescription().ifPresent(info::setBrief);
        // Divides by 1024; for an integer size the remainder is dropped, e.g. 1,500,000 gives
        // 1464, and anything under 1024 gives 0.
        info.setFileSize(basicInfo.getPluginPackageSize() / KB_TO_MB);
        basicInfo.getVersionName().ifPresent(info::setVersionInfo);
        // The cloud version code goes to setVersion, because setVersionCode holds the status.
        info.setVersion(basicInfo.getVersionCode());
        // A plugin that is not installed keeps status 0 from the defaults; hasNewerVersion counts
        // only when it is installed.
        if (basicInfo.isInstalled()) {
            info.setVersionCode(basicInfo.hasNewerVersion() ? STATUS_UPDATE : STATUS_INSTALLED);
        }
        basicInfo.getIcon().ifPresent(info::setIconDrawable);
        return info;
    }

    /**
     * The folder the plugins are installed in.
     *
     * @param context a context
     * @return the folder
     */
    public static File getPluginInstallDir(Context context) {
        return ImageCacheConfiguration.getPluginInstallLocation(context);
    }

    /**
     * The folder of the plugins' resources.
     *
     * @param context a context
     * @return the folder
     */
    public static File getPluginResDirectory(Context context) {
        return ImageCacheConfiguration.getPluginResDirectory(context);
    }

    /**
     * Whether two float values are equal within the usual tolerance.
     *
     * @param first a value
     * @param second another value
     * @return true when equal
     */
    public static boolean floatsEqual(float first, float second) {
        return MathUtil.floatEqual(first, second);
    }

    /**
     * Whether a zoom value is the 1x value of the shown ratio.
     *
     * @param zoomValue the zoom value
     * @param showRatio the ratio shown as 1x
     * @return true for the 1x value
     */
    public static boolean isZoomValueSupported(float zoomValue, float showRatio) {
        return ZoomJudgeUtil.isZoomOneX(zoomValue, showRatio);
    }
}
