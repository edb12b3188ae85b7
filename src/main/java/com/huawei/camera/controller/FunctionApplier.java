package com.huawei.camera.controller;

import java.util.function.Function;

/**
 * Refreshes the thumbnail background with the given value and passes the value on unchanged.
 */
public final class FunctionApplier implements Function {
    /**
     * Holds the controller whose thumbnail background gets refreshed on each apply.
     */
    public final GalleryThumbnailController innerClass;

    public FunctionApplier(final GalleryThumbnailController galleryThumbnailController) {
        innerClass = galleryThumbnailController;
    }

    @Override
    public final Object apply(final Object obj) {
        // Refreshes the background as a side effect, then returns the input unchanged so it can
        // sit in a function chain.
        GalleryThumbnailController.refreshThumbnailBackground(innerClass, obj);
        return obj;
    }
}
