package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

/**
 * Immutable value holder for the preview, capture and picture sizes and two mode flags. Every
 * field is set once in the constructor and only read afterwards, and any size may be null.
 */
final class SurfaceSizeHolder {
    private Size captureSize;
    private boolean fullscreen;
    private Size pictureSize;
    private Size previewSize;
    private boolean wideAngle;

    SurfaceSizeHolder(boolean fullscreen, boolean wideAngle, Size previewSize, Size captureSize, Size pictureSize) {
        this.fullscreen = fullscreen;
        this.wideAngle = wideAngle;
        this.previewSize = previewSize;
        this.captureSize = captureSize;
        this.pictureSize = pictureSize;
    }

    public final Size getCaptureSize() {
        return this.captureSize;
    }

    public final Size getPreviewSize() {
        return this.previewSize;
    }

    public final Size getPictureSize() {
        return this.pictureSize;
    }

    public final boolean isFullscreen() {
        return this.fullscreen;
    }

    public final boolean isWideAngle() {
        return this.wideAngle;
    }

    /**
     * Whether the sharing surface must be removed before the session is created; the flag given
     * second to the constructor, as isWideAngle reads it.
     */
    public final boolean isNeedRemoveSharingSurface() {
        return this.wideAngle;
    }

    /**
     * Whether the session is created anew with reconfiguration; the flag given first to the
     * constructor, as isFullscreen reads it.
     */
    public final boolean isReconfigure() {
        return this.fullscreen;
    }

    /**
     * The video size, the third size given to the constructor, as getPictureSize reads it.
     */
    public final Size getVideoSize() {
        return this.pictureSize;
    }
}
