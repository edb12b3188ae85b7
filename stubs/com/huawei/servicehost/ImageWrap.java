/*
 * Stand-in for com.huawei.servicehost.ImageWrap of the maker's camera service host: an image buffer the host hands
 * to the app.
 */
package com.huawei.servicehost;

import java.nio.ByteBuffer;

/**
 * An image buffer from the service host.
 */
public class ImageWrap {
    private final ByteBuffer data;

    /**
     * Wraps a buffer.
     *
     * @param data the image data
     */
    public ImageWrap(ByteBuffer data) {
        this.data = data;
    }

    /**
     * Returns the image data.
     *
     * @return the data
     */
    public ByteBuffer getData() {
        return data;
    }
}
