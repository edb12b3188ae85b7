package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.camera.R;

/**
 * One shot of a burst in the large preview gallery: the decoded picture, with a frame drawn
 * over it while the shot is selected for saving.
 */
public class BurstImagePreviewView extends ImageView {
    /**
     * Kept apart from the view's own selected state; only onDraw reads it.
     */
    private boolean mIsSelected = false;
    private final Drawable mSelectFrame;

    /**
     * The constructor of BurstImagePreviewView.
     *
     * @param context the context
     * @param bitmap the decoded picture of the shot
     */
    public BurstImagePreviewView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The parent is a MyGallery. The width wraps and the height fills until setWidth or
        // onHeightChange set them.
        setLayoutParams(new MyGallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSelectFrame = getResources().getDrawable(R.drawable.hw_sharpness_frame, context.getTheme());
    }

    /**
     * Sets the width of the view, which is the width the pictures are decoded at.
     *
     * @param width the width in pixels
     */
    public void setWidth(int width) {
        // The constructor always sets layout params, so this is never null. Setting them again
        // triggers a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * Shows a new picture of the shot.
     *
     * @param bitmap the decoded picture
     */
    public void updateView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Follows a change of the picture height.
     *
     * @param imageHeight the new height in pixels
     */
    public void onHeightChange(int imageHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = imageHeight;
        setLayoutParams(params);
    }

    /**
     * Sets whether the shot is selected for saving.
     *
     * @param isSelected true if the shot is selected
     */
    public void setSelectState(boolean isSelected) {
        mIsSelected = isSelected;
        // Redraws so the frame appears or disappears at once.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame always covers the whole view.
        mSelectFrame.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn after the picture so it lies on top.
        super.onDraw(canvas);
        if (mIsSelected) {
            mSelectFrame.draw(canvas);
        }
    }
}
