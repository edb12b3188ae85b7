/*
 * Stand-in for MediaData of the media library service whose interfaces the tree holds in this package: one media
 * file known to the library.
 */
package com.huawei.media.medialibrary;

/**
 * A media file of the library: its path and the paths of its thumbnail and large (screen-size) preview.
 */
public class MediaData {
    private final String path;

    private String thumbPath;

    private String lcdPath;

    /**
     * Creates the entry.
     *
     * @param path the file's path
     */
    public MediaData(String path) {
        this.path = path;
    }

    /**
     * Returns the file's path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the thumbnail's path.
     *
     * @return the path, or null
     */
    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Sets the thumbnail's path.
     *
     * @param thumbPath the path
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Returns the large preview's path.
     *
     * @return the path, or null
     */
    public String getLcdPath() {
        return lcdPath;
    }

    /**
     * Sets the large preview's path.
     *
     * @param lcdPath the path
     */
    public void setLcdPath(String lcdPath) {
        this.lcdPath = lcdPath;
    }
}
