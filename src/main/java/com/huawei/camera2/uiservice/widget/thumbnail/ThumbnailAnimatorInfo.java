/*
 * Carries the inputs for one thumbnail animation. Callers chain Builder setters and then call
 * build, which copies every builder field into a new info object. Animation code reads the values
 * back through getters, most of them package-private. Seven of the nine fields are final. The two
 * background fields can still be replaced after construction through public setters, so code that
 * holds an info may see them change. Builder values left unset stay null or false, except the
 * animation type, which defaults to IGNORE.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import javax.annotation.Nonnull;

public class ThumbnailAnimatorInfo {
    /**
     * Nothing in the builder enforces this mark: the view is whatever was last passed to
     * Builder.thumbnailView, and null if that setter was never called.
     */
    @NonNull
    private final ThumbnailView thumbnailView;
    private final Bitmap thumb;
    private final Drawable thumbDrawable;
    private final boolean hasEnterBurst;
    private final boolean isNeedHideThumbnail;
    private final boolean isLiteAnimation;
    private final SnapShotAnimation.RoundModeThumAnimType animType;
    /**
     * Not final, unlike the fields above, so setThumbnailBackground can swap it after build; the
     * round-mode background below works the same way.
     */
    private ThumbnailBackground thumbnailBackground;
    private RoundModeThumbnailBackground roundModeThumbnailBackground;

    SnapShotAnimation.RoundModeThumAnimType getAnimType() {
        return this.animType;
    }

    RoundModeThumbnailBackground getRoundModeThumbnailBackground() {
        return this.roundModeThumbnailBackground;
    }

    public Bitmap getThumb() {
        return this.thumb;
    }

    public Drawable getThumbDrawable() {
        return this.thumbDrawable;
    }

    ThumbnailBackground getThumbnailBackground() {
        return this.thumbnailBackground;
    }

    @Nonnull
    ThumbnailView getThumbnailView() {
        return this.thumbnailView;
    }

    boolean isHasEnterBurst() {
        return this.hasEnterBurst;
    }

    boolean isLiteAnimation() {
        return this.isLiteAnimation;
    }

    boolean isNeedHideThumbnail() {
        return this.isNeedHideThumbnail;
    }

    public void setRoundModeThumbnailBackground(RoundModeThumbnailBackground roundModeThumbnailBackground) {
        this.roundModeThumbnailBackground = roundModeThumbnailBackground;
    }

    public void setThumbnailBackground(ThumbnailBackground thumbnailBackground) {
        this.thumbnailBackground = thumbnailBackground;
    }

    /**
     * Private, so instances come only from Builder.build. Each builder field is copied once here,
     * so later Builder calls don't change an info that was already built.
     */
    private ThumbnailAnimatorInfo(Builder builder) {
        this.thumbnailView = builder.thumbnailView;
        this.thumb = builder.thumb;
        this.thumbDrawable = builder.thumbDrawable;
        this.hasEnterBurst = builder.hasEnterBurst;
        this.isNeedHideThumbnail = builder.isNeedHideThumbnail;
        this.isLiteAnimation = builder.isLiteAnimation;
        this.animType = builder.animType;
        this.thumbnailBackground = builder.thumbnailBackground;
        this.roundModeThumbnailBackground = builder.roundModeThumbnailBackground;
    }

    public static final class Builder {
        /**
         * Defaults to IGNORE rather than null, so getAnimType returns IGNORE unless animType(...)
         * is called; an explicit null argument is still stored as null.
         */
        private SnapShotAnimation.RoundModeThumAnimType animType = SnapShotAnimation.RoundModeThumAnimType.IGNORE;
        private RoundModeThumbnailBackground roundModeThumbnailBackground;
        private Bitmap thumb;
        private Drawable thumbDrawable;
        private ThumbnailBackground thumbnailBackground;
        private ThumbnailView thumbnailView;
        private boolean hasEnterBurst = false;
        private boolean isNeedHideThumbnail = false;
        private boolean isLiteAnimation = false;

        public Builder animType(SnapShotAnimation.RoundModeThumAnimType animType) {
            this.animType = animType;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new info from the builder's current
         * values, and the infos share the same bitmap, drawable, view and background references.
         */
        public ThumbnailAnimatorInfo build() {
            return new ThumbnailAnimatorInfo(this);
        }

        public Builder hasEnterBurst(boolean hasEnterBurst) {
            this.hasEnterBurst = hasEnterBurst;
            return this;
        }

        public Builder isLiteAnimation(boolean isLiteAnimation) {
            this.isLiteAnimation = isLiteAnimation;
            return this;
        }

        public Builder isNeedHideThumbnail(boolean isNeedHideThumbnail) {
            this.isNeedHideThumbnail = isNeedHideThumbnail;
            return this;
        }

        public Builder roundModeThumbnailBackground(RoundModeThumbnailBackground roundModeThumbnailBackground) {
            this.roundModeThumbnailBackground = roundModeThumbnailBackground;
            return this;
        }

        public Builder thumb(Bitmap thumb) {
            this.thumb = thumb;
            return this;
        }

        public Builder thumbDrawable(Drawable thumbDrawable) {
            this.thumbDrawable = thumbDrawable;
            return this;
        }

        public Builder thumbnailBackground(ThumbnailBackground thumbnailBackground) {
            this.thumbnailBackground = thumbnailBackground;
            return this;
        }

        public Builder thumbnailView(ThumbnailView thumbnailView) {
            this.thumbnailView = thumbnailView;
            return this;
        }
    }
}
