/*
 * Animator update listener that feeds each animated value to the thumbnail as its zoom scale,
 * passing whether it shows video. When a round-mode background is given, the same value becomes
 * its border scale, so both scale together. The animator must produce Float values or the cast
 * throws.
 */
package app.thumbnail2;

import android.animation.ValueAnimator;

import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;

public final class ThumbnailBackgroundListener implements ValueAnimator.AnimatorUpdateListener {
    public final RoundModeThumbnailBackground background;
    public final boolean isVideo;
    public final ThumbnailView thumbnail;

    public ThumbnailBackgroundListener(ThumbnailView thumbnailView, boolean isVideo, RoundModeThumbnailBackground backgroundView) {
        this.thumbnail = thumbnailView;
        this.isVideo = isVideo;
        this.background = backgroundView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.thumbnail.setZoomScale(value, this.isVideo);
        // A null background is skipped, so only the thumbnail scales.
        if (this.background != null) {
            this.background.setBorderScale(value);
        }
    }
}
