/*
 * Stand-in for com.huawei.pluginmanager.CloudPluginDetailInfo of the maker's plugin manager SDK: the details of a
 * plugin in the cloud (its media and change log, with their checksums).
 */
package com.huawei.pluginmanager;

/**
 * Where a plugin's media and change log are, with their SHA-256 checksums.
 */
public class CloudPluginDetailInfo {
    private final String pluginName;

    private final long versionCode;

    private final String mediaUrl;

    private final String mediaSha256;

    private final String changelogUrl;

    private final String changelogSha256;

    /**
     * Creates the details.
     *
     * @param pluginName the plugin's name
     * @param versionCode the version the details are of
     * @param mediaUrl where its media is
     * @param mediaSha256 the media's checksum
     * @param changelogUrl where its change log is
     * @param changelogSha256 the change log's checksum
     */
    public CloudPluginDetailInfo(String pluginName, long versionCode, String mediaUrl, String mediaSha256,
            String changelogUrl, String changelogSha256) {
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.mediaUrl = mediaUrl;
        this.mediaSha256 = mediaSha256;
        this.changelogUrl = changelogUrl;
        this.changelogSha256 = changelogSha256;
    }

    /**
     * Returns the plugin's name.
     *
     * @return the name
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * Returns the version the details are of.
     *
     * @return the version code
     */
    public long getVersionCode() {
        return versionCode;
    }

    /**
     * Returns where the media is.
     *
     * @return the URL
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Returns the media's checksum.
     *
     * @return the SHA-256, as hex
     */
    public String getMediaSha256() {
        return mediaSha256;
    }

    /**
     * Returns where the change log is.
     *
     * @return the URL
     */
    public String getChangelogUrl() {
        return changelogUrl;
    }

    /**
     * Returns the change log's checksum.
     *
     * @return the SHA-256, as hex
     */
    public String getChangelogSha256() {
        return changelogSha256;
    }
}
