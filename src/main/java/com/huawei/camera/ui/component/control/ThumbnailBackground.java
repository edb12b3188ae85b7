/*
 * An image view behind the snapshot thumbnail that dims to half alpha while pressed and records
 * whether it is showing a bitmap. onTouchEvent lowers alpha on press and restores it on release,
 * cancel or a move outside the view, then passes the event on so normal click handling still runs.
 * The two image setters keep the thumbnail flag current.
 */
package com.huawei.camera.ui.component.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.camera.ui.element.RotateImageView;

/**
 * ThumbnailBackground view for displaying thumbnail background image.
 */
public class ThumbnailBackground extends RotateImageView {

    /**
     * True only after a non-null bitmap is set; any resource image clears it.
     */
    private boolean mHasThumbnail;

    /**
     * Constructor of <code>ThumbnailBackground</code>.
     * 
     * @param context
     *            The current context.
     * @param attrs
     *            The attribute set.
     */
    public ThumbnailBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor of <code>ThumbnailBackground</code>.
     * 
     * @param context
     *            The current context
     */
    public ThumbnailBackground(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            setAlpha(0.5f);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setAlpha(1.0f);
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging outside restores full alpha, but moving back inside does not dim the view
            // again.
            if (isTouchOutside((int) event.getX(), (int) event.getY())) {
                setAlpha(1.0f);
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(int x, int y) {
        // Points exactly on the right or bottom edge still count as inside.
        return x < 0 || x > getWidth() || y < 0 || y > getHeight();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Set after the superclass call, so a null bitmap marks the view as having no thumbnail.
        mHasThumbnail = bm != null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mHasThumbnail = false;
    }

    /**
     * Whether has thumbnail.
     * 
     * @return Whether has thumbnail.
     */
    public boolean hasThumbnail() {
        return mHasThumbnail;
    }
}
