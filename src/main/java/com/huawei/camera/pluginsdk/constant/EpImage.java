/*
 * Data keys for an Image and its orientation.
 */
package com.huawei.camera.pluginsdk.constant;

import android.media.Image;

import com.huawei.camera.pluginsdk.Data;

public class EpImage {
    public static final Data.Key<Image> IMAGE = new Data.Key<>("image");
    /**
     * Its string matches EpCaptureData.ORIENTATION, so both keys share a slot.
     */
    public static final Data.Key<Integer> ORIENTATION = new Data.Key<>("orientation");

    private EpImage() {
    }
}
