package com.huawei.camera.controller;

import java.util.function.Function;

/**
 * Refreshes the thumbnail background of {@link GalleryThumbnailController} from the view an Optional map step
 * found; the view passes through unchanged.
 */
final class ThumbnailBackgroundFunction implements Function<Object, Object> {
    private final GalleryThumbnailController controller;

    /**
     * Creates the function.
     *
     * @param controller the controller whose thumbnail background is refreshed
     */
    ThumbnailBackgroundFunction(GalleryThumbnailController controller) {
        this.controller = controller;
    }

    @Override
    public Object apply(Object view) {
        GalleryThumbnailController.refreshThumbnailBackground(controller, view);
        // The same view is returned so the Optional chain goes on. Inside Optional.map the view is
        // never null.
        return view;
    }
}
