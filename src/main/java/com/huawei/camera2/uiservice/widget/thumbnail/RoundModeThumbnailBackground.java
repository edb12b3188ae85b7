/*
 * An image view that draws its content clipped to a circle and pairs with a separate border image
 * view supplied by setBorder. Each change of image records whether a thumbnail is present and
 * refreshes the border's drawable and this view's content description. Visibility, alpha and scale
 * calls are mirrored onto the border when it exists. Touches darken the image and fade the border
 * while pressed, and restore both on release, on cancel or on a move outside the view.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * The round mode entrance.
 */

public class RoundModeThumbnailBackground extends ImageView {
    private String logTag = "RoundModeThumbnailBackground";
    /**
     * True only after a non-null bitmap or drawable was set; setImageResource always clears it.
     */
    private boolean hasThumbnail;
    private ImageView border;
    /**
     * Built once when the instance is created, so the circle does not follow later size changes.
     */
    private Path clipPath = createCirclePath();

    public RoundModeThumbnailBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static Path createCirclePath() {
        Path clipPath = new Path();
        int radius = AppUtil.getDimensionPixelSize(2131167159);
        // The dimension is used as a diameter: a value of 101 gives a centre at 51, 51 (the
        // ceiling of 50.5) and a radius of 50, so the circle fills the top-left square of that
        // size in view coordinates.
        clipPath.addCircle((float) Math.ceil(0.5f * ((float) radius)), (float) Math.ceil(0.5f * ((float) radius)), radius
                >> 1, Path.Direction.CW);
        return clipPath;
    }

    private void updateBorderDrawable() {
        // Until setBorder is called there is nothing to update, and the content description is
        // left unchanged too.
        if (border == null) {
            Log.error(logTag, "updateBorderDrawable mBorder=null");
            return;
        }
        Drawable drawable = AppUtil.getDrawable(2131231436);
        Log.info(logTag, "updateBorderDrawable isHasThumbnail={}, drawable={}",
                hasThumbnail,
                drawable);
        border.setImageDrawable(drawable);
        setContentDescription(this.getResources().getString(2131886315));
    }

    /**
     * Get has thumbnail picture status.
     * @return hasThumbnail
     */
    public final boolean getHasThumbnail() {
        return this.hasThumbnail;
    }

    /**
     * Set the background and border visibility.
     * @param visibility border visibility
     */
    public final void setBorderVisibility(int visibility) {
        setVisibility(visibility);
        Log.info(logTag, "setBackgroundAndBorderVisibility, isBorderNull={}", border == null);
        if (border != null) {
            border.setVisibility(visibility);
        }
    }

    /**
     * Set border alpha.
     * @param alpha alpha value
     */
    public final void setBorderAlpha(float alpha) {
        Log.info(logTag, "setBoderAlpha, isBorderNull={}", border == null);
        if (border != null) {
            border.setAlpha(alpha);
        }
    }


    /**
     * Set scale
     * @param scale scale
     */
    public final void setBorderScale(float scale) {
        if (border != null) {
            border.setScaleX(scale);
            border.setScaleY(scale);
        }
    }

    /**
     * Sets the border resource.
     * @param borderInput           border
     */
    public final void setBorder(ImageView borderInput) {
        Log.info(logTag, "setThumbnailBorder borderInput=", borderInput);
        // The border is only stored here; it gets its drawable on the next image change.
        border = borderInput;
    }

    @Override
    protected final void onDraw(@NonNull Canvas canvas) {
        Log.info(logTag, "onDraw");
        canvas.save();
        // The circle clip.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Log.info(logTag, "onTouchEvent");
        boolean needBackground;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SRC_ATOP lays the half-transparent black only over the image's own pixels,
                // darkening the thumbnail while it is pressed.
                setImageTintList(ColorStateList.valueOf(Color.parseColor("#80000000")));
                setImageTintMode(PorterDuff.Mode.SRC_ATOP);
                setBorderAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A move that leaves the view's bounds ends the pressed look early. Moving back
                // inside does not restore it, since only ACTION_DOWN darkens.
                needBackground = x < 0 || x > getWidth() || y < 0 || y > getHeight();
                if (needBackground) {
                    setImageTintList(null);
                    setImageTintMode(PorterDuff.Mode.SRC);
                    setBorderAlpha(1.0f);
                }
                break;
            case MotionEvent.ACTION_UP:
                setImageTintList(null);
                setImageTintMode(PorterDuff.Mode.SRC);
                setBorderAlpha(1.0f);
                break;
            case MotionEvent.ACTION_CANCEL:
                setImageTintList(null);
                setImageTintMode(PorterDuff.Mode.SRC);
                setBorderAlpha(1.0f);
                break;
            default:
                break;
        }
        // Press feedback is applied on top of normal handling, so the return value is whatever
        // ImageView decides.
        return super.onTouchEvent(event);
    }

    @Override
    public final void setImageBitmap(Bitmap bm) {
        Log.info(logTag, "setImageBitmap bm=", bm);
        super.setImageBitmap(bm);
        if (bm == null) {
            hasThumbnail = false;
        } else {
            hasThumbnail = true;
        }
        updateBorderDrawable();
    }

    @Override
    public final void setImageDrawable(@Nullable Drawable drawable) {
        Log.info(logTag, "setImageDrawable drawable=", drawable);
        super.setImageDrawable(drawable);
        if (drawable == null) {
            hasThumbnail = false;
        } else {
            hasThumbnail = true;
        }
        updateBorderDrawable();
    }

    @Override
    public final void setImageResource(int resId) {
        Log.info(logTag, "setImageResource resId=", resId);
        super.setImageResource(resId);
        // A resource image is never counted as a thumbnail, whatever the resource holds.
        hasThumbnail = false;
        updateBorderDrawable();
    }
}
