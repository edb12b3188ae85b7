/*
 * Carries the settings of one thumbnail animation from the code that starts it to the animation
 * code. A caller fills the nested Builder, build() copies the builder's fields into a new config,
 * and the animation reads them through the getters. Every value taken from the builder is final.
 * Only the two backgrounds are set later, through their setters, and their getters return null
 * until then.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * What a thumbnail animation after a capture works with: the thumbnail view, the new picture or a
 * drawable to show, the kind of animation, and the backgrounds found when it starts.
 */
public final class SnapShotAnimationConfig {
    private final ThumbnailView thumbnailView;
    private final Bitmap bitmap;
    private final Drawable drawable;
    private final boolean isLiteAnimation;
    private final boolean isContinuousBurst;
    private final boolean isOnlyOne;
    private final SnapShotAnimation.RoundModeThumAnimType animType;
    private final boolean isScaleEnabled;
    private final boolean isAlphaEnabled;
    private final boolean isTranslateEnabled;
    /**
     * These are not taken from the builder. They stay null until setThumbnailBackground or
     * setRoundModeBackground runs, and either setter can replace them again later.
     */
    private ThumbnailBackground thumbnailBackground;
    private RoundModeThumbnailBackground roundModeBackground;

    /**
     * Creates the config from the builder.
     *
     * @param builder the builder
     */
    public SnapShotAnimationConfig(Builder builder) {
        this.thumbnailView = builder.thumbnailView;
        this.bitmap = builder.bitmap;
        // The builder's background drawable becomes the value that getDrawable returns.
        this.drawable = builder.backgroundDrawable;
        this.isLiteAnimation = builder.isLiteAnimation;
        this.isContinuousBurst = builder.isContinuousBurst;
        this.isOnlyOne = builder.isOnlyOne;
        this.animType = builder.animType;
        this.isScaleEnabled = builder.isScaleEnabled;
        this.isAlphaEnabled = builder.isAlphaEnabled;
        this.isTranslateEnabled = builder.isTranslateEnabled;
    }

    public boolean isScaleEnabled() {
        return isScaleEnabled;
    }

    public boolean isAlphaEnabled() {
        return isAlphaEnabled;
    }

    public boolean isTranslateEnabled() {
        return isTranslateEnabled;
    }

    public ThumbnailView getThumbnailView() {
        return thumbnailView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Gets the drawable shown instead of the bitmap, or null to show the bitmap.
     *
     * @return the drawable
     */
    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isLiteAnimation() {
        return isLiteAnimation;
    }

    public boolean isOnlyOne() {
        return isOnlyOne;
    }

    /**
     * Tells whether the thumbnail and its background animate as one: the background is hidden
     * while the thumbnail animates and shown with the new picture after. Later shots of a
     * continuous burst leave the background as it is.
     *
     * @return true when they animate as one
     */
    public boolean isAnimGroup() {
        // This is derived rather than stored. With the builder's default of no continuous burst it
        // returns true, and setContinuousBurst(true) makes it return false.
        return !isContinuousBurst;
    }

    public SnapShotAnimation.RoundModeThumAnimType getAnimType() {
        return animType;
    }

    public ThumbnailBackground getThumbnailBackground() {
        return thumbnailBackground;
    }

    public void setThumbnailBackground(ThumbnailBackground thumbnailBackground) {
        this.thumbnailBackground = thumbnailBackground;
    }

    public RoundModeThumbnailBackground getRoundModeBackground() {
        return roundModeBackground;
    }

    public void setRoundModeBackground(RoundModeThumbnailBackground roundModeBackground) {
        this.roundModeBackground = roundModeBackground;
    }

    /**
     * Builds a config; animations scale, fade and move unless told otherwise.
     */
    public static final class Builder {
        private ThumbnailView thumbnailView;
        private Bitmap bitmap;
        private Drawable backgroundDrawable;
        /**
         * Lite, continuous burst and only-one all start off, so a bare build() gives
         * isLiteAnimation false, isOnlyOne false and isAnimGroup true.
         */
        private boolean isLiteAnimation = false;
        private boolean isContinuousBurst = false;
        private boolean isOnlyOne = false;
        /**
         * IGNORE stays the anim type when setAnimType is never called. Any value passed, null
         * included, replaces it.
         */
        private SnapShotAnimation.RoundModeThumAnimType animType = SnapShotAnimation.RoundModeThumAnimType.IGNORE;
        private boolean isScaleEnabled = true;
        private boolean isAlphaEnabled = true;
        private boolean isTranslateEnabled = true;

        public Builder setThumbnailView(ThumbnailView thumbnailView) {
            this.thumbnailView = thumbnailView;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            this.backgroundDrawable = drawable;
            return this;
        }

        public Builder setLiteAnimation(boolean isLite) {
            this.isLiteAnimation = isLite;
            return this;
        }

        public Builder setContinuousBurst(boolean isContinuous) {
            this.isContinuousBurst = isContinuous;
            return this;
        }

        public Builder setOnlyOne(boolean isOnly) {
            this.isOnlyOne = isOnly;
            return this;
        }

        public Builder setAnimType(SnapShotAnimation.RoundModeThumAnimType type) {
            this.animType = type;
            return this;
        }

        public Builder setScaleEnabled(boolean isEnabled) {
            this.isScaleEnabled = isEnabled;
            return this;
        }

        public Builder setAlphaEnabled(boolean isEnabled) {
            this.isAlphaEnabled = isEnabled;
            return this;
        }

        public Builder setTranslateEnabled(boolean isEnabled) {
            this.isTranslateEnabled = isEnabled;
            return this;
        }

        /**
         * Builds the config.
         *
         * @return the config
         */
        public SnapShotAnimationConfig build() {
            // Each call makes a new config from the builder's state at that moment, so one builder
            // can yield several configs that do not affect each other.
            return new SnapShotAnimationConfig(this);
        }
    }
}
