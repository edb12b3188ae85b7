package com.huawei.camera.controller;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Finds a child view of a parent, as an Optional map step, selected by kind: 0 finds the round-mode thumbnail
 * background of the thumbnail parent.
 */
final class ViewLookupFunction implements Function<ViewGroup, View> {
    private static final String TAG = "ViewLookupFunction";

    private final int kind;

    /**
     * Creates the function.
     *
     * @param kind the view to find
     */
    ViewLookupFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public View apply(ViewGroup parent) {
        // Each kind picks a fixed id; the parent is searched, not the whole window.
        switch (kind) {
            case 0:
                // The same id GalleryThumbnailController reads the RoundModeThumbnailBackground by.
                return parent.findViewById(2131363189);
            // Unknown kinds return null, which Optional.map turns into an empty Optional.
            default:
                Log.warn(TAG, "unknown lookup kind " + kind);
                return null;
        }
    }
}
