package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

/**
 * Bean of the resource of an image component; its type is "static" (one file) or "dynamic" (one
 * file per localized key).
 */
@Keep public class BaseResource {
    /**
     * "static" means StaticResource, which holds a single path.
     */
    public String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
