/*
 * Shows the captured image as a circle-clipped thumbnail and keeps an inner ImageView, supplied
 * through setImageView, in step with it. Each image setter records whether a real image is
 * present, then updateDescription swaps the inner view's icon and the content description to
 * match; markImageSet only flips the flag. Touches give press feedback by tinting this view and
 * dimming the inner view, then pass on to the superclass so click handling still runs. The
 * circular clip path is built from a dimension resource and is also reused by ThumbnailView.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.AntiColorImageView;
import com.huawei.camera2.utils.AppUtil;

/**
 * the background view for the thumbnail
 */
public class ThumbnailBackground extends AntiColorImageView {
    private Path clipPath;
    private boolean imageSet;
    private ImageView imageView;

    /**
     * constructor for the ThumbnailBackground
     *
     * @param context the ThumbnailBackground's context
     * @param attrs attributes
     */
    public ThumbnailBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clipPath = createClipPath();
    }

    /**
     * Builds a circle inscribed in a square of the given dimension. For a size of 101 px the
     * centre is ceil(50.5) = 51 on both axes and the radius is 101 >> 1 = 50; for an even size
     * such as 100 both values are 50.
     */
    static Path createClipPath() {
        Path path = new Path();
        int size = AppUtil.getDimensionPixelSize(2131167386);
        float centerX = (float) Math.ceil(size * 0.5f);
        float centerY = centerX;
        float radius = (size >> 1);
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        return path;
    }

    @Override
    protected final void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Tints the inner view for the anti-colour background and clears the filter otherwise,
        // before the superclass handles the event.
        if (event.isAntiBackground()) {
            this.imageView.setColorFilter(DevkitUiUtil.getAntiColor());
        } else {
            this.imageView.setColorFilter(null);
        }
        super.onAntiColorEvent(event);
    }

    @Override
    protected final void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        // The filtering and anti-aliasing flags smooth the scaled bitmap and the clipped edge;
        // save and restore keep the clip from reaching later drawing.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Does nothing until setImageView has been called, so a setter called earlier leaves the icon
     * and description as they are until the next setter.
     */
    private void updateDescription() {
        if (this.imageView == null) {
            return;
        }
        String descriptionStr;
        if (this.imageSet) {
            this.imageView.setImageDrawable(AppUtil.getDrawable(2131231438));
            descriptionStr = getResources().getString(2131886315);
        } else {
            this.imageView.setImageDrawable(AppUtil.getDrawable(2131231672));
            descriptionStr = getResources().getString(2131886316);
        }
        setContentDescription(descriptionStr);
    }

    /**
     * check whether images is set
     *
     * @return true/false whether images is set
     */
    public final boolean isImageSet() {
        return this.imageSet;
    }

    /**
     * set transparency for the image view
     *
     * @param alpha alpha
     */
    public final void setImageAlpha(float alpha) {
        if (this.imageView != null) {
            this.imageView.setAlpha(alpha);
        }
    }

    /**
     * reset the scale of the image view
     */
    public final void resetScale() {
        if (this.imageView != null) {
            this.imageView.setScaleX(1.0f);
            this.imageView.setScaleY(1.0f);
        }
    }

    /**
     * mark image set
     */
    public final void markImageSet() {
        this.imageSet = true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, the pressed tint is laid over the drawn image and the inner view drops
                // to half opacity.
                this.setImageTintList(ColorStateList.valueOf(Color.parseColor("#80000000")));
                this.setImageTintMode(Mode.SRC_ATOP);
                setImageAlpha(0.5f);
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Coordinates are relative to this view, so the finger is outside once x or y
                // falls below 0 or beyond the width or height. For example, x = -3 restores the
                // normal look, and sliding back in does not re-apply the press state.
                boolean isOutView = x < 0 || x > this.getWidth() || y < 0 || y > this.getHeight();

                if (isOutView) {
                    this.setImageTintList(null);
                    this.setImageTintMode(Mode.SRC);
                    setImageAlpha(1.0f);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setImageTintList(null);
                this.setImageTintMode(Mode.SRC);
                setImageAlpha(1.0f);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * set image view
     *
     * @param imageView image view
     */
    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        boolean isImageSet = false;
        if (drawable != null) {
            isImageSet = true;
        }
        this.imageSet = isImageSet;
        updateDescription();
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);
        // Always counts as no image, even when resId points to a valid drawable.
        this.imageSet = false;
        updateDescription();
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap clears the flag, so the inner view switches back to the other icon.
        this.imageSet = bitmap != null;
        updateDescription();
    }
}
