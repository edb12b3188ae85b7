package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

/**
 * One entry of a dynamic resource: the image path used when the localized key equals key.
 */
@Keep public class Resource {
    /**
     * Compared for equality with the localized key; the entry with an equal key supplies the image
     * path.
     */
    public String key;
    public String path;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
