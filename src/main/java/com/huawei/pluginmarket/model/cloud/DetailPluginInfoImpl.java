/*
 * Adapts a parsed XmlPluginInfo to the DetailPluginInfo view; the install and newer-version flags
 * are passed through to the PluginInfoWrapper base. Each detail getter checks the inherited
 * pluginInfo for null, returning an empty Optional or a new empty list, and otherwise delegates to
 * the parsed info. toString builds a multi-line dump on top of the base class text and adds only
 * the fields that have values.
 */
package com.huawei.pluginmarket.model.cloud;

import pluginInfo.XmlPluginInfo;
import app.camera.halffold.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

final class DetailPluginInfoImpl extends PluginInfoWrapper implements DetailPluginInfo {
    DetailPluginInfoImpl(XmlPluginInfo pluginInfo, boolean isInstalled, boolean hasNewerVersion) {
        super(pluginInfo, isInstalled, hasNewerVersion);
        pluginInfo.setExtendPath(null);
    }

    @Override
    public Optional<Date> getReleaseDate() {
        // Every getter here checks the inherited pluginInfo for null first, so a missing parse
        // yields empty values instead of a NullPointerException.
        if (pluginInfo == null) {
            return Optional.empty();
        }
        return pluginInfo.getReleaseDate();
    }

    @Override
    public Optional<String> getDeveloper() {
        if (pluginInfo == null) {
            return Optional.empty();
        }
        return pluginInfo.getDeveloper();
    }

    @Override
    public Optional<String> getPrivacyPolicy() {
        if (pluginInfo == null) {
            return Optional.empty();
        }
        return pluginInfo.getPrivacyPolicy();
    }

    @Override
    public Optional<String> getDetailDescription() {
        if (pluginInfo == null) {
            return Optional.empty();
        }
        return pluginInfo.getDetail();
    }

    @Override
    public List<String> getDetailPictureList() {
        // On null a fresh empty list is returned, so callers such as toString can iterate without
        // their own null check.
        if (pluginInfo == null) {
            return new ArrayList<>(0);
        }
        return pluginInfo.getPictures();
    }

    @Override
    public List<String> getVideoPaths() {
        if (pluginInfo == null) {
            return new ArrayList<>(0);
        }
        return pluginInfo.getVideos();
    }

    @Override
    public List<String> getTags() {
        if (pluginInfo == null) {
            return new ArrayList<>(0);
        }
        return pluginInfo.getTags();
    }

    @Override
    public Optional<String> getChangeLog() {
        if (pluginInfo == null) {
            return Optional.empty();
        }
        // The parsed plugin info holds no change log.
        return Optional.empty();
    }

    @Override
    public Optional<String> getPrice() {
        if (pluginInfo == null) {
            return Optional.empty();
        }
        return pluginInfo.getHomepage();
    }

    @Override
    public String toString() {
        // Optional fields go through appender consumers via ifPresent, so absent values add
        // nothing. List fields add one labelled line per entry, each ended by the platform line
        // separator.
        StringBuilder sb = new StringBuilder();
        String separator = System.lineSeparator();
        sb.append(super.toString());
        this.getDetailDescription().ifPresent(new LabeledTextAppender(1, separator, sb));
        this.getReleaseDate().ifPresent(new LabeledIconDateAppender(1, separator, sb));
        this.getDeveloper().ifPresent(new LabeledVersionDeveloperAppender(1, separator, sb));
        for (String picturePath : this.getDetailPictureList()) {
            LogUtil.appendAll(sb, "Picture:", picturePath, separator);
        }
        for (String videoPath : this.getVideoPaths()) {
            LogUtil.appendAll(sb, "Video:", videoPath, separator);
        }
        for (String tag : this.getTags()) {
            LogUtil.appendAll(sb, "Tag:", tag, separator);
        }
        this.getPrice().ifPresent(new LabeledDescriptionPriceAppender(1, separator, sb));
        this.getChangeLog().ifPresent(new ChangeLogAppender(separator, sb));
        this.getPrivacyPolicy().ifPresent(new PrivacyPolicyAppender(separator, sb));
        return sb.toString();
    }
}
