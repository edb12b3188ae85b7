package com.huawei.pluginmarket.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera.R;
import com.huawei.camera2.utils.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * Plain data holder for one plugin entry, filled through setters. Fields other than
 * downloadProgress start as null or zero, so callers of the comparison and display methods must
 * set title, detail and name first.
 */
public class PluginInfo {
    /**
     * Separator placed between category and title when no Context is available to format the
     * localized title.
     */
    private static final String STRING_INCLINED_BAR = ": ";

    /**
     * Starts at 0 so a plugin that has not begun downloading reports no progress. The setter does
     * not clamp the value to any range.
     */
    private int downloadProgress = 0;
    private int downloads;
    private int status;

    private long fileSize;
    private long version;

    private String brief;
    private String detail;
    private String developer;
    private String downloadPluginFileUrl;
    private String downloadPluginResUrl;
    private String firstLevelCategory; // 该字段用于在线插件，表示插件一级分类
    private String iconUrl;
    private String key;
    private String name;
    private String osgiVersion;
    private String pluginApiVersion;
    private String pluginFileId;
    private String pluginFileName;
    private String pluginResName;
    private String price;
    private String privacyPolicy; // 隐私协议
    private String resPackageName;
    private String style; // 插件布局样式
    private String supportDeviceModels;
    private String title;
    private String type;
    private String versionInfo;

    /**
     * These lists are stored by reference in their setters, so later changes made by the caller
     * show through the getters.
     */
    private List<String> detailDrawables;
    private List<String> pictureIdList;
    private List<String> tags; // 插件标签
    private List<String> videoPath;

    private Drawable iconDrawable;

    /**
     * getBrief
     *
     * @return String
     */
    public String getBrief() {
        return brief;
    }

    /**
     * setBrief
     *
     * @param br brief
     */
    public void setBrief(String br) {
        this.brief = br;
    }

    /**
     * getDetail
     *
     * @return String
     */
    public String getDetail() {
        return detail;
    }

    /**
     * setDetail
     *
     * @param detail detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * getDetailDrawables
     *
     * @return List
     */
    public List<String> getDetailDrawables() {
        return detailDrawables;
    }

    /**
     * setDetailDrawables
     *
     * @param detailDrawables detailDrawables
     */
    public void setDetailDrawables(List<String> detailDrawables) {
        this.detailDrawables = detailDrawables;
    }

    /**
     * getDeveloper
     *
     * @return String
     */
    public String getDeveloper() {
        return developer;
    }

    /**
     * setDeveloper
     *
     * @param developer developer
     */
    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    /**
     * getDownloadPluginFileUrl
     *
     * @return String
     */
    public String getDownloadPluginFileUrl() {
        return downloadPluginFileUrl;
    }

    /**
     * setDownloadPluginFileUrl
     *
     * @param downloadPluginFileUrl downloadPluginFileUrl
     */
    public void setDownloadPluginFileUrl(String downloadPluginFileUrl) {
        this.downloadPluginFileUrl = downloadPluginFileUrl;
    }

    /**
     * getDownloadPluginResUrl
     *
     * @return String
     */
    public String getDownloadPluginResUrl() {
        return downloadPluginResUrl;
    }

    /**
     * setDownloadPluginResUrl
     *
     * @param downloadPluginResUrl downloadPluginResUrl
     */
    public void setDownloadPluginResUrl(String downloadPluginResUrl) {
        this.downloadPluginResUrl = downloadPluginResUrl;
    }

    /**
     * getDownloadProgress
     *
     * @return int
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * setDownloadProgress
     *
     * @param downloadProgress downloadProgress
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * getDownloads
     *
     * @return int
     */
    public int getDownloads() {
        return downloads;
    }

    /**
     * setDownloads
     *
     * @param downloads downloads
     */
    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    /**
     * getFileSize
     *
     * @return long
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * setFileSize
     *
     * @param fileS fileS
     */
    public void setFileSize(long fileS) {
        this.fileSize = fileS;
    }

    /**
     * getIconDrawable
     *
     * @return Drawable
     */
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /**
     * setIconDrawable
     *
     * @param icon icon
     */
    public void setIconDrawable(Drawable icon) {
        this.iconDrawable = icon;
    }

    /**
     * getIconUrl
     *
     * @return String
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * setIconUrl
     *
     * @param icon icon
     */
    public void setIconUrl(String icon) {
        this.iconUrl = icon;
    }

    /**
     * getKey
     *
     * @return String
     */
    public String getKey() {
        return key;
    }

    /**
     * setKey
     *
     * @param key key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * getName
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * setName
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * getOsgiVersion
     *
     * @return String
     */
    public String getOsgiVersion() {
        return osgiVersion;
    }

    /**
     * setOsgiVersion
     *
     * @param osgiVersion osgiVersion
     */
    public void setOsgiVersion(String osgiVersion) {
        this.osgiVersion = osgiVersion;
    }

    /**
     * getPictureIdList
     *
     * @return List
     */
    public List<String> getPictureIdList() {
        return pictureIdList;
    }

    /**
     * setPictureIdList
     *
     * @param pictureList pictureList
     */
    public void setPictureIdList(List<String> pictureList) {
        this.pictureIdList = pictureList;
    }

    /**
     * getPluginApiVersion
     *
     * @return String
     */
    public String getPluginApiVersion() {
        return pluginApiVersion;
    }

    /**
     * setPluginApiVersion
     *
     * @param pluginApiVersion pluginApiVersion
     */
    public void setPluginApiVersion(String pluginApiVersion) {
        this.pluginApiVersion = pluginApiVersion;
    }

    /**
     * getPluginFileId
     *
     * @return String
     */
    public String getPluginFileId() {
        return pluginFileId;
    }

    /**
     * setPluginFileId
     *
     * @param pluginFileId pluginFileId
     */
    public void setPluginFileId(String pluginFileId) {
        this.pluginFileId = pluginFileId;
    }

    /**
     * getPluginFileName
     *
     * @return String
     */
    public String getPluginFileName() {
        return pluginFileName;
    }

    /**
     * setPluginFileName
     *
     * @param pluginFileName pluginFileName
     */
    public void setPluginFileName(String pluginFileName) {
        this.pluginFileName = pluginFileName;
    }

    /**
     * getPluginResName
     *
     * @return String
     */
    public String getPluginResName() {
        return pluginResName;
    }

    /**
     * setPluginResName
     *
     * @param pluginResName pluginResName
     */
    public void setPluginResName(String pluginResName) {
        this.pluginResName = pluginResName;
    }

    /**
     * getPrice
     *
     * @return String
     */
    public String getPrice() {
        return price;
    }

    /**
     * setPrice
     *
     * @param price price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * getPrivacyPolicy
     *
     * @return String
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * setPrivacyPolicy
     *
     * @param privacyPolicy privacyPolicy
     */
    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * getResPackageName
     *
     * @return String
     */
    public String getResPackageName() {
        return resPackageName;
    }

    /**
     * setResPackageName
     *
     * @param resPackageName resPackageName
     */
    public void setResPackageName(String resPackageName) {
        this.resPackageName = resPackageName;
    }

    /**
     * getStatus
     *
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * setStatus
     *
     * @param status status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * getStyle
     *
     * @return String
     */
    public String getStyle() {
        return style;
    }

    /**
     * setStyle
     *
     * @param style style
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * getSupportDeviceModels
     *
     * @return String
     */
    public String getSupportDeviceModels() {
        return supportDeviceModels;
    }

    /**
     * setSupportDeviceModels
     *
     * @param sdm sdm
     */
    public void setSupportDeviceModels(String sdm) {
        this.supportDeviceModels = sdm;
    }

    /**
     * getTitle
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * setTitle
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getType
     *
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * setType
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * getVersion
     *
     * @return long
     */
    public long getVersion() {
        return version;
    }

    /**
     * setVersion
     *
     * @param version version
     */
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * getVersionInfo
     *
     * @return String
     */
    public String getVersionInfo() {
        return versionInfo;
    }

    /**
     * setVersionInfo
     *
     * @param versionInfo versionInfo
     */
    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * getVideoPath
     *
     * @return List
     */
    public List<String> getVideoPath() {
        return videoPath;
    }

    /**
     * setVideoPath
     *
     * @param videoPath videoPath
     */
    public void setVideoPath(List<String> videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 该字段用于在线插件，表示插件一级分类
     *
     * @return String
     */
    public String getFirstLevelCategory() {
        return firstLevelCategory;
    }

    /**
     * 该字段用于在线插件，表示插件一级分类
     * @param category category
     */
    public void setFirstLevelCategory(String category) {
        this.firstLevelCategory = category;
    }

    /**
     * 插件标签
     *
     * @return List
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * 插件标签
     *
     * @param tags tags
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Whether it is a cloud plugin
     *
     * @return boolean
     */
    public boolean isCloudPlugin() {
        // Only the exact, case-sensitive type string "cloudPlugin" counts. A null type yields
        // false and does not throw.
        return "cloudPlugin".equals(type);
    }

    /**
     * Compares the title, and unless only the title is checked, also detail and status.
     *
     * @param info info
     * @param checkTextOnly whether only the title is compared
     * @return boolean
     */
    public boolean isUpdateNeed(PluginInfo info, boolean checkTextOnly) {
        // A missing counterpart is treated as needing no update, not as a change.
        if (null == info) {
            return false;
        }
        // Calls getTitle() on this object, so a null title here throws NullPointerException. A
        // null title on info only makes equals return false.
        if (checkTextOnly) {
            return !getTitle().equals(info.getTitle());
        }
        // Any one of the three differing is enough. The detail comparison has the same null rule
        // as title, and status is compared as an int.
        return !getTitle().equals(info.getTitle())
                || !getDetail().equals(info.getDetail())
                || getStatus() != info.getStatus();
    }

    /**
     * Builds the title shown for the plugin. Cloud plugins with a non-empty first-level category
     * get it prefixed, and every other plugin gets the bare title.
     */
    public String getDisplayTitle(Context context) {
        // Without a Context the string resource cannot be read, so the fixed ": " joiner is used.
        // For example, category "Filters" and title "Mono" give "Filters: Mono".
        if (context == null) {
            if (isCloudPlugin() && !StringUtil.isEmptyString(getFirstLevelCategory())) {
                return getFirstLevelCategory() + STRING_INCLINED_BAR + getTitle();
            }
            return getTitle();
        }
        if (isCloudPlugin() && !StringUtil.isEmptyString(getFirstLevelCategory())) {
            // Locale.ENGLISH keeps the formatting of the resource pattern locale-independent. The
            // pattern is expected to take category and then title as its two arguments.
            return String.format(Locale.ENGLISH,
                    context.getString(R.string.plugin_title), getFirstLevelCategory(), getTitle());
        }
        return getTitle();
    }

    /**
     * Whether injected model is consistent when compared
     *
     * @param obj obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof PluginInfo)) {
            return false;
        }
        PluginInfo info = (PluginInfo) obj;
        // Two entries are equal when their names match, whatever their other fields hold. A null
        // name on the other object throws NullPointerException.
        return info.getName().equals(getName());
    }

    @Override
    public int hashCode() {
        // The hash follows the name-based equality above, so equal entries share a hash.
        return name == null ? 0 : name.hashCode();
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // The name field is printed under the label "packageName".
        return "PluginInfo [type=" + type + ",pluginFileId=" + pluginFileId + ",packageName=" + name
                + ",resPackageName=" + resPackageName + ",title=" + title + ",price=" + price + ",developer="
                + developer + ",fileSize=" + fileSize + ",iconUrl=" + iconUrl + ",pictureIdList=" + pictureIdList
                + ",downloadPluginFileUrl=" + downloadPluginFileUrl + ",pluginFileName=" + pluginFileName
                + ",pluginResName=" + pluginResName + ",downloadPluginResUrl="
                + downloadPluginResUrl + ",brief=" + brief + ",detail=" + detail + ",version=" + version
                + ",versionInfo=" + versionInfo + ",downloads=" + downloads + ",pluginApiVersion=" + pluginApiVersion
                + ",osginVersion=" + osgiVersion + ",key=" + key + ",supportDeviceModels=" + supportDeviceModels
                + ",iconDrawable=" + iconDrawable + ",detailDrawables=" + detailDrawables + "]";
    }

    /**
     * Copies this entry into the market list's PluginInfo, which holds the same data under other
     * names: the name is its package name, the status its version code, the download progress its
     * sort order and the first-level category its cloud title. Style, privacy policy, tags and
     * video paths have no place there and are not copied.
     *
     * @return a new market entry with this entry's data
     */
    public app.plugin.market.PluginInfo toMarketInfo() {
        app.plugin.market.PluginInfo info = new app.plugin.market.PluginInfo();
        info.setPackageName(name);
        info.setVersionCode(status);
        info.setSortOrder(downloadProgress);
        info.setCloudTitle(firstLevelCategory);
        info.setType(type);
        info.setTitle(title);
        info.setBrief(brief);
        info.setDetail(detail);
        info.setDetailDrawables(detailDrawables);
        info.setDeveloper(developer);
        info.setDownloadPluginFileUrl(downloadPluginFileUrl);
        info.setDownloadPluginResUrl(downloadPluginResUrl);
        info.setDownloads(downloads);
        info.setFileSize(fileSize);
        info.setIconDrawable(iconDrawable);
        info.setIconUrl(iconUrl);
        info.setKey(key);
        info.setOsginVersion(osgiVersion);
        info.setPictureIdList(pictureIdList);
        info.setPluginApiVersion(pluginApiVersion);
        info.setPluginFileId(pluginFileId);
        info.setPluginFileName(pluginFileName);
        info.setPluginResName(pluginResName);
        info.setPrice(price);
        info.setResPackageName(resPackageName);
        info.setSupportDeviceModels(supportDeviceModels);
        info.setVersion(version);
        info.setVersionInfo(versionInfo);
        return info;
    }

    /**
     * Copies each entry of a list with toMarketInfo, keeping the order; a null list gives null.
     *
     * @param infos the entries
     * @return the market entries
     */
    public static List<app.plugin.market.PluginInfo> toMarketInfos(List<PluginInfo> infos) {
        if (infos == null) {
            return null;
        }
        List<app.plugin.market.PluginInfo> marketInfos = new java.util.ArrayList<>(infos.size());
        for (PluginInfo info : infos) {
            marketInfos.add(info == null ? null : info.toMarketInfo());
        }
        return marketInfos;
    }
}
