package com.huawei.camera.controller.tracking;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CoordinateCalculator;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.ui.indicator.TargetIndicator;
import com.huawei.camera.util.Util;

import java.util.LinkedList;

/**
 * A class which controls to show the target and the focus indicator view.
 */
public class TargetController {

    private RectF mFocusRect;
    private LinkedList<Point> mPoints = new LinkedList<Point>();
    private TargetIndicator mTargetIndicator;
    private CameraContext mCameraContext;
    private CameraActivity mActivity;
    private CameraIdParameter mCameraIdParameter;
    private CoordinateCalculator mCoordinateCalculator;
    PreviewSizeParameter mPreviewSizeParameter;
    private int mTargetIndicatorWidth;
    private int mTargetIndicatorHeight;

    /**
     * The TargetController construct method.
     *
     * @param activity
     *            the CameraActivity.
     */
    public TargetController(CameraActivity activity) {
        this.mActivity = activity;
        mCameraContext = activity.getCameraContext();
    }

    /**
     * Initialize TargetController.
     */
    public void initialize() {
        mTargetIndicator = (TargetIndicator) mActivity.findViewById(R.id.target_indicator);
        mCameraIdParameter = mCameraContext.getCurrentParameter(CameraIdParameter.class);
        mCoordinateCalculator = mCameraContext.getParameter(CoordinateCalculator.class);
        mPreviewSizeParameter = mCameraContext.getParameter(PreviewSizeParameter.class);
        mTargetIndicatorWidth = mActivity.getResources().getDrawable(R.drawable.target_indicator).getMinimumWidth();
        mTargetIndicatorHeight = mActivity.getResources().getDrawable(R.drawable.target_indicator).getMinimumHeight();
    }

    /**
     * When identifying the target, the touch point is focused.
     *
     * @param x
     *            the x coordinate of the point.
     * @param y
     *            the y coordinate of the point.
     * @return
     *      true, if current state does handle the touch.
     */
    public boolean onSingleTapUp(int x, int y) {
        // Target focus is only used on a non-front camera after initialize() has found the
        // indicator. Otherwise false is returned, and the caller only gets the plain metering.
        if (mTargetIndicator != null && mCameraIdParameter != null && !mCameraIdParameter.isFrontCamera()) {
            RectF rect = new RectF();
            // The focus rectangle has the indicator's size and is centred on the tap. With a width
            // of 100 and x = 300, left is 250 and right is 350. With an odd width the integer
            // halving shifts the rectangle by one pixel: a width of 101 gives 250 to 351.
            rect.left = x - mTargetIndicatorWidth / 2;
            rect.top = y - mTargetIndicatorHeight / 2;
            rect.right = rect.left + mTargetIndicatorWidth;
            rect.bottom = rect.top + mTargetIndicatorHeight;
            mCameraContext.targetFocus(rect);
            return true;
        }
        return false;
    }

    /**
     * When target changes.
     *
     * @param rect
     *       the rectangle of target.
     */
    void onTargetDetection(Rect rect) {
        if (mCoordinateCalculator != null) {
            Point screenCoordinate = mCoordinateCalculator.transformToScreenCoordinate(rect);
            RectF focusRect = new RectF(screenCoordinate.x - mTargetIndicatorWidth / 2,
                    screenCoordinate.y - mTargetIndicatorHeight / 2, screenCoordinate.x + mTargetIndicatorWidth / 2,
                    screenCoordinate.y + mTargetIndicatorHeight / 2);
            // The camera focus is only moved when the target has moved far enough and settled.
            // mFocusRect stays the last rectangle actually focused on, not the last one detected.
            if (isNeedAutoFocus(mFocusRect, focusRect)) {
                mCameraContext.setFocus(focusRect);
                mFocusRect = focusRect;
            }
            // The indicator is updated on every detection, even when focus is not changed.
            if (mTargetIndicator != null) {
                mTargetIndicator.onTargetDetection(rect);
            }
        }
    }

    /**
     * When target appear.
     */
    void onTargetAppear() {

    }

    /**
     * When target disappear, clear the indicator.
     */
    void onTargetDisappear() {
        if (mTargetIndicator != null) {
            mTargetIndicator.clear();
        }
        // Clearing the last focus rectangle makes the next detection focus straight away, because
        // isNeedAutoFocus returns true when the last rectangle is null.
        mFocusRect = null;
        // Resetting the camera focus is posted to the UI thread. This method can be reached from
        // camera callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraContext.setFocus(null);
            }
        });
    }

    /**
     * When release TargetController.
     */
    void release() {
        if (mTargetIndicator != null) {
            mTargetIndicator.release();
        }
        mTargetIndicator = null;
    }


    /**
     * Determine whether it is satisfied the condition of the auto focus.
     *
     * @param lastTargetRect
     *            the recently rectangle.
     * @param currentTargetRect
     *            the current rectangle.
     * @return
     *      true when the detected rectangle is moved steadily.
     */
    private boolean isNeedAutoFocus(RectF lastTargetRect, RectF currentTargetRect) {
        // A left edge of exactly 0 is treated as "no rectangle", both here and for lastTargetRect
        // below.
        if (currentTargetRect == null || currentTargetRect.left == 0.0) {
            return false;
        }
        if (mPreviewSizeParameter == null || mPreviewSizeParameter.get() == null) {
            return false;
        }
        // With no previous focus rectangle, the first valid detection always refocuses.
        if (lastTargetRect == null || lastTargetRect.left == 0.0) {
            return true;
        }
        int width = mPreviewSizeParameter.get().width;
        // The threshold is about 1/15 of the preview width. A 1920-wide preview gives about 128.
        float MinDistance = width * 0.06666667F;
        boolean longDistance = Util.distance(lastTargetRect, currentTargetRect) > MinDistance;
        if (!longDistance) {
            return false;
        }
        // Newest point first. The list keeps at most the 4 most recent samples that passed the
        // distance check.
        mPoints.addFirst(new Point((int) currentTargetRect.left, (int) currentTargetRect.top));
        if (mPoints.size() > 4) {
            mPoints.removeLast();
        }
        if (Util.isPointsStable(mPoints)) {
            // After a refocus the samples are dropped, so the next refocus needs a fresh run of
            // stable points.
            mPoints.clear();
            return true;
        } else {
            return false;
        }
    }
}
