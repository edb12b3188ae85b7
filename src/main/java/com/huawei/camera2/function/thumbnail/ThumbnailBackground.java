/*
 * Image view under the animated thumbnail that holds the latest thumbnail and drives an optional
 * border layout. Each image setter records whether a real thumbnail is shown (a non-null bitmap or
 * drawable; a resource never counts) and then picks the border background to match. Touches dim
 * the view and border to half alpha on press and restore them on release, on cancel, or when the
 * finger leaves the bounds.
 */
package com.huawei.camera2.function.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.element.AntiColorImageView;
import com.huawei.camera2.ui.element.IconChangeable;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class ThumbnailBackground extends AntiColorImageView implements IconChangeable {

    private RotateRelativeLayout mBorder;
    private boolean mHasThumbnail;

    public ThumbnailBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailBackground(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.5f);
                setBoderAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once restored on leaving the bounds, the view is not dimmed again if the finger
                // moves back inside; only a new ACTION_DOWN does that.
                if (isTouchOutside((int) (event.getX()), (int) (event.getY()))) {
                    this.setAlpha(1.0f);
                    setBoderAlpha(1.0f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                setBoderAlpha(1.0f);
            default:
                break;
        }
        // The super result is returned so the normal click handling still runs after the alpha
        // change.
        return super.onTouchEvent(event);
    }

    private void setBoderAlpha(float alphaValue) {
        if (mBorder != null) {
            mBorder.setAlpha(alphaValue);
        }
    }

    public void setThumbnailBorder(RotateRelativeLayout border) {
        mBorder = border;
    }

    private boolean isTouchOutside(int touchX, int touchY) {
        // Edges count as inside: with a width of 100, x = 100 is inside and x = 101 is outside.
        return touchX < 0 || touchX > getWidth() || touchY < 0 || touchY > getHeight();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mHasThumbnail = bm != null;
        updateBorderDrawable();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        mHasThumbnail = drawable != null;
        updateBorderDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mHasThumbnail = false;
        updateBorderDrawable();
    }

    private void updateBorderDrawable() {
        // The border only arrives through setThumbnailBorder, so setters called before that only
        // record mHasThumbnail.
        if (mBorder == null) {
            return;
        }
        if (mHasThumbnail) {
            if (!CustomConfigurationUtil.isDMSupported()) {
                // With a thumbnail the border background is removed (resource 0) unless
                // isDMSupported is true, in which case the normal border drawable is used.
                mBorder.setBackgroundResource(0);
            } else {
                mBorder.setBackgroundResource(R.drawable.ic_border_thumbnail_normal);
            }
        } else {
            if (CustomConfigurationUtil.isEmuiLite()) {
                mBorder.setBackgroundResource(R.drawable.default_thumbnail_dr_lite);
            } else {
                mBorder.setBackgroundResource(R.drawable.ic_camera_thumbnail_default);
            }
        }
    }

    public boolean hasThumbnail() {
        return mHasThumbnail;
    }

    @Override
    public void changeIcon(boolean darkTheme) {
        if (mHasThumbnail) {
            return;
        }
        // Calls the super setter directly, bypassing the override above, so mHasThumbnail stays
        // false and the border is not recomputed; while a thumbnail is shown nothing changes.
        super.setImageResource(R.drawable.ic_camera_thumbnail_default);
    }
}
