/*
 * Keep-annotated data holder extending BaseResource that pairs a string key with a list of
 * Resource entries. Both are exposed through public fields and matching getters and setters.
 */
package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

import java.util.List;

@Keep public class DynamicResource extends BaseResource {
    public String resKey;
    public List<Resource> resources;

    public String getResKey() {
        return this.resKey;
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    public void setResKey(String resKey) {
        this.resKey = resKey;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
