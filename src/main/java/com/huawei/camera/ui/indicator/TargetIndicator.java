/*
 * Draws a fixed hand image centred on a detected target rectangle, turned to match the device
 * orientation. onTargetDetection stores the rectangle and asks for a redraw. While a rectangle is
 * set, at most one delayed redraw is pending, and a null rectangle redraws at once so the image is
 * erased. onDraw turns the rectangle into a screen point through the CoordinateCalculator fetched
 * in the constructor and draws the image with its centre at that point. Clearing, release and
 * hiding drop the rectangle and any pending redraw, while pausing only stops new redraws from
 * being scheduled.
 */
package com.huawei.camera.ui.indicator;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CoordinateCalculator;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.Rotatable;
import com.huawei.camera.ui.element.UiElement;

/**
 * This class shows the target indicator when target detect. Its features including:
 * <ul>
 * <li>Show an image at the center of the target.</li>
 * <li>Set the indicator on the target in the preview.</li>
 * </ul>
 */
public class TargetIndicator extends View implements Rotatable, UiElement {

    /**
     * Orientation in degrees; the image is rotated by its negative.
     */
    private int mOrientation;
    /**
     * Fetched once in the constructor and used in each onDraw.
     */
    private CoordinateCalculator mCoordinateCalculator;
    /**
     * Last target rectangle, or null; a rectangle with zero width or height is never drawn.
     */
    private Rect mRect;
    private boolean mPause;
    /**
     * Minimum size of the drawable, used to centre the image. For a 120 by 80 image it is drawn
     * from pt.x - 60, pt.y - 40.
     */
    private int mTargetIndicatorWidth;
    private int mTargetIndicatorHeight;

    /*
     * The constructor of TargetIndicator.
     */
    public TargetIndicator(Context context, AttributeSet attr) {
        super(context, attr);
        // The context must be a CameraActivity, or this cast throws.
        CameraContext cameraContext = ((CameraActivity) context).getCameraContext();
        mCoordinateCalculator = cameraContext.getParameter(CoordinateCalculator.class);
        mTargetIndicatorWidth = getResources().getDrawable(R.drawable.image_tag_hand_style1).getMinimumWidth();
        mTargetIndicatorHeight = getResources().getDrawable(R.drawable.image_tag_hand_style1).getMinimumHeight();
    }

    /**
     * Update target indicator.
     */
    private void updateIndicator() {
        // While paused nothing is scheduled, although the caller has already replaced mRect.
        if (mPause) {
            return;
        }
        if (mRect != null) {
            // Throttles redraws: target updates arriving within 100 ms cause one redraw that shows
            // the latest rectangle.
            if (!mHandler.hasMessages(UPDATE_INDICATOR)) {
                mHandler.sendEmptyMessageDelayed(UPDATE_INDICATOR, 100);
            }
        } else {
            // A null rectangle redraws immediately so that the image disappears without waiting.
            invalidate();
        }
    }

    /**
     * Set the target indicator orientation.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        invalidate();
    }

    /**
     * Clear the current indicator.
     */
    public void clear() {
        // Posting keeps the reset on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                _clear();
            }
        });
    }

    public void release() {
        // Release only clears the indicator through the same posted reset.
        clear();
    }

    private void _clear() {
        // Drops any pending redraw together with the rectangle.
        mHandler.removeMessages(UPDATE_INDICATOR);
        mRect = null;
        invalidate();
    }

    /**
     * pause the TargetIndicator.
     */
    public void pause() {
        // Does not remove a redraw that is already queued.
        mPause = true;
    }

    /**
     * resume the TargetIndicator.
     */
    public void resume() {
        mPause = false;
    }

    private static final int UPDATE_INDICATOR = 1;
    /**
     * UPDATE_INDICATOR only triggers a redraw, and the image position is read from mRect at draw
     * time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_INDICATOR:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Skips null and empty rectangles, for example a 0-width rectangle.
        if (mRect != null && (mRect.width() > 0 && mRect.height() > 0)) {
            canvas.save();
            Point pt = mCoordinateCalculator.transformToScreenCoordinate(mRect);
            // Rotating about the target point turns the image in place instead of moving it across
            // the screen.
            canvas.rotate(-mOrientation, pt.x, pt.y);
            // Offsets by half the image size so that the image centre falls on the target point.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_tag_hand_style1), pt.x
                    - mTargetIndicatorWidth / 2, pt.y - mTargetIndicatorHeight / 2, null);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * Show indicator when target detect.
     */
    public void onTargetDetection(Rect rect) {
        // Stored even while paused; a null value erases the image on the next draw.
        mRect = rect;
        this.updateIndicator();
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.camera.ui.element.UiElement#onShow()
     */
    @Override
    public void onShow() {
        // Unlike onHide, this does not clear the stored rectangle.
        setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.camera.ui.element.UiElement#onHide()
     */
    @Override
    public void onHide() {
        // Clears before hiding, so an old target is not drawn when the view is shown again.
        _clear();
        ((CameraActivity) getContext()).setVisibility(this, View.INVISIBLE);
    }

    @Override
    public void onParameterChanged(Parameter oldValue, boolean isFromSetting) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
    }
}
