/*
 * Adapts a possibly null PluginInfo to BasicPluginInfo and adds the installed and newer-version
 * flags supplied by the caller. Each getter falls back to an empty Optional, a new empty list or 0
 * when pluginInfo is null. toString builds a multi-line dump by passing each present Optional to
 * PluginNameAppender or one of the Labeled appenders.
 */
package com.huawei.pluginmarket.model.cloud;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import pluginInfo.PluginInfo;

/**
 * 统一数据接口
 *
 * @see PluginInfo BasicPluginInfo
 */
class PluginInfoWrapper implements BasicPluginInfo {

    /**
     * Not final and package-visible, so it can change after construction; every getter checks it
     * for null on each call.
     */
    PluginInfo pluginInfo;
    private boolean installed;
    private boolean hasNewerVersion;

    PluginInfoWrapper(PluginInfo pluginInfo, boolean installed,
                      boolean hasNewerVersion) {
        this.pluginInfo = pluginInfo;
        this.installed = installed;
        this.hasNewerVersion = hasNewerVersion;
    }

    @NonNull
    @Override
    public final Optional<String> getBriefDescription() {
        return pluginInfo == null ? Optional.empty() : pluginInfo.getBrief();
    }

    @NonNull
    @Override
    public final List<String> getCategory() {
        // With no info, each call returns a new mutable empty list.
        return pluginInfo == null ? new ArrayList<>() : pluginInfo.getCategories();
    }

    @NonNull
    @Override
    public final Optional<String> getDisplayName() {
        return pluginInfo == null ? Optional.empty() : pluginInfo.getLabel();
    }

    @Override
    @NonNull
    public final Optional<Drawable> getIcon() {
        return pluginInfo == null ? Optional.empty() : pluginInfo.getIcon();
    }

    @NonNull
    @Override
    public final Optional<String> getPluginName() {
        return pluginInfo == null ? Optional.empty() : pluginInfo.getName();
    }

    @Override
    public final long getPluginPackageSize() {
        return pluginInfo == null ? 0 : pluginInfo.getSize();
    }

    @Override
    public final long getVersionCode() {
        return pluginInfo == null ? 0 : pluginInfo.getVersionCode();
    }

    @NonNull
    @Override
    public final Optional<String> getVersionName() {
        return pluginInfo == null ? Optional.empty() : pluginInfo.getVersionName();
    }

    @Override
    public final boolean hasNewerVersion() {
        return hasNewerVersion;
    }

    @Override
    public final boolean isInstalled() {
        return installed;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        final String separator = System.lineSeparator();

        builder.append(separator).append("Info From ")
                .append(pluginInfo == null ? "null" : pluginInfo.getClass().getSimpleName()).append(separator)
                .append("Api Level:");

        // Api level is 0 when pluginInfo is null and 1 otherwise.
        int apiLevel = 0;

        if (null != pluginInfo) {
            // A non-null info is reported as api level 1.
            apiLevel = 1;
        }

        builder.append(apiLevel).append(separator);

        // Each appender runs only when its Optional holds a value, so an absent field produces no
        // line at all.
        getPluginName().ifPresent(new PluginNameAppender(separator, builder));
        getDisplayName().ifPresent(new LabeledTextAppender(0, separator, builder));

        builder.append("Category:");

        // Every category gets a trailing dot, which is removed by the step that follows.
        for (String string : getCategory()) {
            builder.append(string).append(".");
        }

        // This drops the last character. With categories a and b, "Category:a.b." becomes
        // "Category:a.b". With no categories, it removes the colon from "Category:" instead.
        builder.deleteCharAt(builder.length() - 1).append(separator);

        // Kind 0 selects the Icon label here, and the VersionName and BriefDescription labels in
        // the calls below.
        getIcon().ifPresent(new LabeledIconDateAppender(0, separator, builder));
        getVersionName().ifPresent(new LabeledVersionDeveloperAppender(0, separator, builder));

        // Version code and size fall back to 0 without info, while the two flags always come from
        // the constructor.
        builder.append("VersionCode:").append(getVersionCode()).append(separator).append(
                "Installed:").append(installed).append(separator).append("HasNewerVersion:").append(hasNewerVersion).append(separator).append("PluginSize:").append(getPluginPackageSize()).append(separator);

        getBriefDescription().ifPresent(new LabeledDescriptionPriceAppender(0, separator, builder));

        return builder.toString();
    }
}
