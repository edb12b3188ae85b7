package com.huawei.camera2.utils.exif;

/**
 * One EXIF tag and its value, built by {@link ExifInterface#buildTag(int, Object)} and set with
 * {@link ExifInterface#setTag(ExifTag)}.
 */
public class ExifTag {
    /**
     * Package-private: code outside this package gets tags from ExifInterface.buildTag. The value
     * is stored as given, with no check against the tag.
     */
    private final int tagId;

    private final Object value;

    ExifTag(int tagId, Object value) {
        this.tagId = tagId;
        this.value = value;
    }

    /**
     * Returns the tag's id (an ExifInterface.TAG_ constant).
     *
     * @return the id
     */
    public int getTagId() {
        return tagId;
    }

    /**
     * Returns the tag's value.
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }
}
