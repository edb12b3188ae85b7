package com.huawei.pluginmarket.model.cloud.info.provider;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Base contract for plugin metadata sources. Optional getters return empty when a value is absent,
 * and list getters return a list rather than null.
 */
public abstract class PluginInfoProvider {
    /**
     * initialize the provider
     *
     * @return whether initialization succeeded
     */
    public boolean init() {
        // The base step always succeeds; subclasses call it first and stop if it returns false.
        return true;
    }

    /**
     * API level
     *
     * @return api level
     */
    public abstract int getApiLevel();

    /**
     * plugin name
     *
     * @return plugin name
     */
    public abstract Optional<String> getPluginName();

    /**
     * plugin version
     *
     * @return version name
     */
    public abstract Optional<String> getVersionName();

    /**
     * plugin version code
     *
     * @return version code
     */
    public abstract long getVersionCode();

    /**
     * plugin release date
     *
     * @return release date
     */
    public abstract Optional<Date> getReleaseDate();

    /**
     * plugin file size
     *
     * @return plugin file size
     */
    public abstract long getPluginPackageSize();

    /**
     * plugin categories
     *
     * @return plugin categories
     */
    public abstract List<String> getCategory();

    /**
     * plugin display name
     *
     * @return plugin display name
     */
    public abstract Optional<String> getDisplayName();

    /**
     * plugin brief description
     *
     * @return brief description
     */
    public abstract Optional<String> getBriefDescription();

    /**
     * plugin detail description
     *
     * @return detailed description
     */
    public abstract Optional<String> getDetailDescription();

    /**
     * plugin developer
     *
     * @return plugin developer
     */
    public abstract Optional<String> getDeveloper();

    /**
     * plugin price
     *
     * @return plugin price
     */
    public abstract Optional<String> getPrice();

    /**
     * plugin privacy policy
     *
     * @return privacy policy
     */
    public Optional<String> getPrivacyPolicy() {
        // Optional field: providers without a privacy policy inherit an empty result instead of
        // having to override.
        return Optional.empty();
    }

    /**
     * Get the paths of plugin screenshots
     *
     * @return plugin pictures
     */
    public abstract List<String> getPictures();

    /**
     * Get the paths of plugin videos
     *
     * @return list of plugin videos
     */
    public List<String> getVideoPaths() {
        // Returns a fresh empty list on every call, so a caller that adds to it changes no shared
        // state.
        return new ArrayList<>(0);
    }

    /**
     * Get tag list
     *
     * @return tag list
     */
    public List<String> getTags() {
        // Same fresh-empty-list default as the video paths.
        return new ArrayList<>(0);
    }

    /**
     * Get change log
     *
     * @return change log
     */
    public Optional<String> getChangeLog() {
        // Optional field: the default is empty unless a provider overrides it.
        return Optional.empty();
    }

    /**
     * set resource path
     * @param path resource path
     */
    public abstract void setExtendResourcePath(String path);

    /**
     * plugin icon
     *
     * @return plugin icon
     */
    public abstract Optional<Drawable> getIcon();
}
