package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

/**
 * Resource of one image file, its path relative to the sticker's root folder.
 */
@Keep public class StaticResource extends BaseResource {
    /**
     * Relative to the sticker's root folder, so that folder must be put in front of it.
     */
    public String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
