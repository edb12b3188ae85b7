/*
 * Carries the inputs for one thumbnail animation: the target view, the image as a bitmap or
 * drawable, three behaviour flags and a round-mode animation type. A caller fills the nested
 * Builder through separate void setters, then gets an instance from build() or from the
 * package-private constructor. Every field copied from the builder is final. The two background
 * references start as null and are the only state set afterwards, through their setters, so code
 * that reads them must allow for null.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation.RoundModeThumAnimType;

import javax.annotation.Nonnull;

/**
 * Parameters of a thumbnail animation
 */
public final class ThumbnailAnimParams {
    /**
     * Marked non-null, yet the Builder leaves it null unless setThumbnailView is called, so
     * callers must set it before building.
     */
    @NonNull
    private final ThumbnailView thumbnailView;

    private final Bitmap bitmap;
    private final Drawable drawable;
    private final boolean keepOnScreen;
    private final boolean useAnimation;
    private final boolean fullAnimation;
    private final RoundModeThumAnimType animType;

    /**
     * Not taken from the builder; it is filled in only through setThumbnailBackground after
     * construction and read back through the package-private getter.
     */
    private ThumbnailBackground thumbnailBackground;
    private RoundModeThumbnailBackground roundModeBackground;

    /**
     * Constructor for the animation parameters
     *
     * @param builder Builder
     */
    ThumbnailAnimParams(Builder builder) {
        // Copies the builder's current values, so later setter calls on the same builder do not
        // change this instance.
        this.thumbnailView = builder.thumbnailView;
        this.bitmap = builder.bitmap;
        this.drawable = builder.drawable;
        this.keepOnScreen = builder.keepOnScreen;
        this.useAnimation = builder.useAnimation;
        this.fullAnimation = builder.fullAnimation;
        this.animType = builder.animType;
        this.thumbnailBackground = null;
        this.roundModeBackground = null;
    }

    RoundModeThumAnimType getAnimType() {
        return this.animType;
    }

    RoundModeThumbnailBackground getRoundModeBackground() {
        return this.roundModeBackground;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    ThumbnailBackground getThumbnailBackground() {
        return this.thumbnailBackground;
    }

    @Nonnull
    ThumbnailView getThumbnailView() {
        return this.thumbnailView;
    }

    boolean isKeepOnScreen() {
        return this.keepOnScreen;
    }

    boolean isFullAnimation() {
        return this.fullAnimation;
    }

    boolean isUseAnimation() {
        return this.useAnimation;
    }

    public void setRoundModeBackground(RoundModeThumbnailBackground background) {
        this.roundModeBackground = background;
    }

    public void setThumbnailBackground(ThumbnailBackground background) {
        this.thumbnailBackground = background;
    }

    /**
     * Builder
     */
    public static final class Builder {
        private ThumbnailView thumbnailView;
        private Bitmap bitmap;
        private Drawable drawable;
        private boolean keepOnScreen = false;
        private boolean useAnimation = false;
        private boolean fullAnimation = false;
        /**
         * Without setAnimType the params carry IGNORE, and all three flags default to false.
         */
        private RoundModeThumAnimType animType = RoundModeThumAnimType.IGNORE;

        /**
         * Setters return void, so they cannot be chained; each one is a separate statement, as in
         * HideThumbnailRunnable.
         */
        public void setAnimType(RoundModeThumAnimType animType) {
            this.animType = animType;
        }

        /**
         * May be called more than once; each call returns a new instance holding the builder's
         * values at that moment.
         */
        public ThumbnailAnimParams build() {
            return new ThumbnailAnimParams(this);
        }

        public void setKeepOnScreen(boolean keepOnScreen) {
            this.keepOnScreen = keepOnScreen;
        }

        public void setFullAnimation(boolean fullAnimation) {
            this.fullAnimation = fullAnimation;
        }

        public void setUseAnimation(boolean useAnimation) {
            this.useAnimation = useAnimation;
        }

        /**
         * set Bitmap
         *
         * @param bitmap bitmap
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * set Drawable
         *
         * @param drawable drawable
         */
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setThumbnailView(ThumbnailView parent) {
            this.thumbnailView = parent;
        }
    }
}
