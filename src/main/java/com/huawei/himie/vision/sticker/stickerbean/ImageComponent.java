/*
 * Image component that wraps one BaseResource, readable through a public field or its getter and
 * setter.
 */
package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

@Keep public class ImageComponent extends BaseComponent {
    public BaseResource resource;

    public BaseResource getResource() {
        return this.resource;
    }

    public void setResource(BaseResource resource) {
        this.resource = resource;
    }
}
