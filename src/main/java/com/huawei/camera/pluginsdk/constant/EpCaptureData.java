/*
 * Data keys describing a captured image: its bytes, format, size and orientation, plus flags for
 * EXIF and for showing the result.
 */
package com.huawei.camera.pluginsdk.constant;

import com.huawei.camera.pluginsdk.Data;

public class EpCaptureData {
    public static final Data.Key<Boolean> APPEND_EXIF = new Data.Key<>("append_exif");
    public static final Data.Key<byte[]> DATA = new Data.Key<>("data");
    public static final Data.Key<Format> FORMAT = new Data.Key<>("format");
    public static final Data.Key<Integer> HEIGHT = new Data.Key<>("height");
    /**
     * Shares the string "orientation" with EpImage and EpRecordData, so in one Data those keys
     * read and write the same slot.
     */
    public static final Data.Key<Integer> ORIENTATION = new Data.Key<>("orientation");
    public static final Data.Key<Integer> WIDTH = new Data.Key<>("width");
    public static final Data.Key<Boolean> SHOW_RESULT = new Data.Key<>("show");

    public enum Format {
        DOCUMENT_SCAN
    }

    private EpCaptureData() {
    }
}
