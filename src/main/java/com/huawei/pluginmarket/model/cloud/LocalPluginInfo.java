/*
 * Builds a BasicPluginInfo snapshot for a plugin that PluginManager lists for this app. The
 * snapshot is read from the host app's manifest meta-data and from its split version. Because the
 * constructor is private, create is the only way to get an instance. It checks the plugin name,
 * loads the host ApplicationInfo with meta-data and its Resources, then fills each field through
 * ManifestFields lookups keyed by the plugin name. Getters wrap nullable fields in Optionals, and
 * the static setter lets code outside the class, such as ConsumerAdapter, set the name.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.pluginmanager.PluginManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import intents.BundleReader;

import plugin.market.ManifestFields;
import plugin.market.PluginLog;
import plugin.market.SplitVersions;

final class LocalPluginInfo implements BasicPluginInfo {
    private static final String TAG = "PluginMarket_" + LocalPluginInfo.class.getSimpleName();
    private String briefDescription;
    private ArrayList category;
    private String displayName;
    private Drawable icon;
    private boolean installed;
    private boolean newerVersionAvailable;
    private String pluginName;
    private long pluginPackageSize;
    private String versionName;
    private long versionCode;

    /**
     * The category starts as an empty list, so getCategory never returns null and create can
     * append to it.
     */
    private LocalPluginInfo() {
        this.category = new ArrayList(0);
    }

    /**
     * Static so that ConsumerAdapter (type 0) and the lambda in create can set the name without an
     * instance method reference.
     */
    public static void setDisplayName(LocalPluginInfo info, String displayName) {
        info.displayName = displayName;
    }

    /**
     * The result is empty when the plugin is not listed or the host package cannot be resolved;
     * otherwise it is an installed entry whose update flag is computed from latestCode.
     */
    static Optional<BasicPluginInfo> create(Context context, String pluginName, Resources.Theme theme,
            long latestCode) {
        // A plugin that PluginManager does not report for this context gets no local entry at all.
        if (!SplitVersions.containsString(pluginName, PluginManager.getPluginNames(context))) {
            return Optional.empty();
        }
        try {
            // Without GET_META_DATA applicationInfo.metaData would be null.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // These are the host APK's resources, used to resolve the icon, display name and
            // description that the meta-data refers to.
            Resources resources = context.getPackageManager().getResourcesForApplication(applicationInfo);
            BundleReader metaData = new BundleReader(applicationInfo.metaData);
            LocalPluginInfo info = new LocalPluginInfo();
            info.pluginName = pluginName;
            // Each Optional lookup assigns only when a value is present, so a missing icon, name,
            // version name or description leaves the field null and its getter returns
            // Optional.empty().
            ManifestFields.getIcon(metaData, pluginName, resources, theme).ifPresent(
                    drawable -> info.icon = drawable);
            ManifestFields.getDisplayName(metaData, pluginName, resources).ifPresent(
                    s -> setDisplayName(info, s));
            ManifestFields.getVersionName(metaData, pluginName).ifPresent(
                    s -> info.versionName = s);
            info.category.addAll(ManifestFields.getCategories(metaData, pluginName));
            ManifestFields.getBriefDescription(metaData, pluginName, resources).ifPresent(
                    s -> info.briefDescription = s);
            info.pluginPackageSize = ManifestFields.getPackageSize(metaData, pluginName);
            // The version code comes from SplitVersions for this plugin name rather than from the
            // manifest meta-data.
            info.versionCode = SplitVersions.getSplitVersionCode(context, pluginName);
            // Always true here, since an instance is only returned for plugins that passed the
            // PluginManager check.
            info.installed = true;
            // The comparison is strict: latestCode 12 against an installed 10 gives true, while 10
            // against 10 gives false, so any latestCode not above the installed code means no
            // update.
            info.newerVersionAvailable = latestCode > info.versionCode;
            return Optional.of(info);
        } catch (PackageManager.NameNotFoundException e) {
            PluginLog.error(TAG, "current apk's name not found");
            return Optional.empty();
        }
    }

    @Override
    public final Optional<String> getBriefDescription() {
        return Optional.ofNullable(briefDescription);
    }

    @Override
    public final List<String> getCategory() {
        // Returns the internal list itself, so a caller that modifies it changes this object's
        // categories.
        return category;
    }

    @Override
    public final Optional<String> getDisplayName() {
        return Optional.ofNullable(displayName);
    }

    @Override
    public final Optional<Drawable> getIcon() {
        return Optional.ofNullable(icon);
    }

    @Override
    public final Optional<String> getPluginName() {
        return Optional.ofNullable(pluginName);
    }

    @Override
    public final long getPluginPackageSize() {
        return pluginPackageSize;
    }

    @Override
    public final long getVersionCode() {
        return versionCode;
    }

    @Override
    public final Optional<String> getVersionName() {
        return Optional.ofNullable(versionName);
    }

    @Override
    public final boolean hasNewerVersion() {
        return newerVersionAvailable;
    }

    @Override
    public final boolean isInstalled() {
        return installed;
    }

    /**
     * Builds a multi-line debug dump in which null string fields print as "null". The icon line is
     * added only when an icon was loaded.
     */
    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        String line = System.lineSeparator();
        str.append(line)
                .append("Local Apk info:")
                .append(line)
                .append("PluginName:")
                .append(pluginName)
                .append(line)
                .append("DisplayName:")
                .append(displayName)
                .append(line)
                .append("VersionCode:")
                .append(versionCode)
                .append(line)
                .append("VersionName:")
                .append(versionName)
                .append(line)
                .append("installed:")
                .append(installed)
                .append(line)
                .append("hasNewerVersion:")
                .append(newerVersionAvailable)
                .append(line)
                .append("PluginSize:")
                .append(pluginPackageSize)
                .append(line)
                .append("Category:");
        // Each category is followed by a space, so a non-empty list leaves a trailing space before
        // the line break.
        Iterator iterator = category.iterator();
        while (iterator.hasNext()) {
            String tempStr = (String) iterator.next();
            str.append(tempStr).append(" ");
        }
        str.append(line)
                .append("BriefDescription:")
                .append(briefDescription)
                .append(line);
        if (icon != null) {
            str.append("Icon:")
                    .append(icon.toString())
                    .append(line);
        }
        return str.toString();
    }
}
