/*
 * Animator update listener that applies each animated value to a thumbnail's alpha and, when a
 * round-mode background is given, to its border alpha, fading both in step. The animator must
 * produce Float values or the cast throws.
 */
package app.thumbnail2;

import android.animation.ValueAnimator;

import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;

public final class ThumbnailAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final RoundModeThumbnailBackground background;
    public final ThumbnailView thumbnail;

    public ThumbnailAlphaListener(ThumbnailView thumbnailView, RoundModeThumbnailBackground baseRoundModeThumbnailBackground) {
        this.thumbnail = thumbnailView;
        this.background = baseRoundModeThumbnailBackground;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.thumbnail.setAlpha(alpha);
        // The background is optional; the thumbnail has no null check.
        if (this.background != null) {
            this.background.setBorderAlpha(alpha);
        }
    }
}
