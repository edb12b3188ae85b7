/*
 * Shows one burst thumbnail cropped to fill its square. Over the bitmap it draws a selection frame
 * when selected and a small best-shot badge in a bottom corner once marked. onSizeChanged
 * stretches the frame to the view, while the badge keeps its intrinsic size and is moved into
 * place on each draw. The accessibility overrides report no node info or events and accept no
 * actions.
 */
package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;

public class BurstImageThumbView extends ImageView {
    private boolean mIsCurrentSelected = false;
    private boolean mIsBest = false;
    private Drawable mSelectFrame;
    private Drawable mBest;
    private int mDrawableSize = 0;

    public BurstImageThumbView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSelectFrame = getResources().getDrawable(R.drawable.hw_sharpness_frame);
        mBest = getResources().getDrawable(R.drawable.show_tag_best_small_photo);
        // The badge is drawn as a square, using its intrinsic width for both sides.
        mDrawableSize = mBest.getIntrinsicWidth();
        
        mBest.setBounds(0, 0, mDrawableSize, mDrawableSize);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the frame covering the whole view at whatever size the gallery gives it.
        mSelectFrame.setBounds(0, 0, w, h);
    }
    
    /**
     * Set the item is selected or not.
     * @param isSelected True if the item is selected,otherwise false
     */
    public void setSelectState(boolean isSelected) {
        mIsCurrentSelected = isSelected;
        invalidate();
    }

    /**
     * set the item is the best one.
     */
    public void setBest() {
        // Nothing here clears the mark, so the flag stays set for the life of the view.
        mIsBest = true;
        invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsCurrentSelected) {
            mSelectFrame.draw(canvas);
        }

        if (mIsBest) {
            // Save and restore keep the badge translation from affecting later drawing; the badge
            // sits bottom-right, or bottom-left in right-to-left layouts.
            canvas.save();
            canvas.translate(
                    AppUtil.isLayoutDirectionRTL() ? 0 : getWidth() - mDrawableSize,
                    getHeight() - mDrawableSize);
            mBest.draw(canvas);
            canvas.restore();    
        }
    }
    
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Do nothing
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Do nothing
        
    }
}
