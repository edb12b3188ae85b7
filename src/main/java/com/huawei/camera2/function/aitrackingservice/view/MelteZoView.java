/*
 * Draws the AI tracking overlay and turns pinch gestures into zoom ratio changes. drawAiTrackView
 * picks a style from the presenter's tracking flag and the number of rects. When tracking, each
 * rect becomes corner brackets on a fixed-size box around its center. When not tracking, the view
 * shows a crosshair for no rect, a centered square fading with the target's distance for one rect,
 * and small squares for several. onTouch sends two-finger events to a ScaleGestureDetector while
 * tracking; onScale changes the presenter's zoom ratio within 1.0 to 3.0. Other single-finger
 * lifts go to the presenter, except the lift that ends a pinch.
 */
package com.huawei.camera2.function.aitrackingservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.function.aitrackingservice.model.Utils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MelteZoView extends TrackingView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = MelteZoView.class.getSimpleName();

    private static final int IN_BOUND_RADIUS = AppUtil.dpToPixel(10);

    private static final int IN_BOUND_RADIUS_MULTIPLE = AppUtil.dpToPixel(7);

    private static final float STROKE_INNER_WIDTH = AppUtil.dpToPixel(1.5f);

    private static final int ONLY_ONE_UN_TRACKING_RECT_RADIUS = AppUtil.dpToPixel(40);

    private static final int UN_TRACKING_RECT_RADIUS = AppUtil.dpToPixel(24);

    private static final float NORMAL_CORNER_RADIUS = AppUtil.dpToPixel(5);

    private static final int STROKE_WIDTH = AppUtil.dpToPixel(1.5f);

    private static final int CORNER_LENGTH = AppUtil.dpToPixel(20);

    private static final int MULTIPLE_CORNER_LENGTH = AppUtil.dpToPixel(10);

    /**
     * Half-width and half-height of the box built in calTrackingRect, so the drawn box is 210 by
     * 280 dp, with the sides swapped for orientations other than 0 and 180.
     */
    private static final int TRACKING_RECT_WIDTH = AppUtil.dpToPixel(105);

    private static final int TRACKING_RECT_HEIGHT = AppUtil.dpToPixel(140);

    /**
     * In dp and converted where used; applied only when several untracked targets are drawn.
     */
    private static final int VIEW_TOP_OFFSET = 20;

    /**
     * Pixels of pinch span change that add 1.0 to the zoom ratio.
     */
    private static final float ZOOM_STEP = 25.0f;

    private static final int ZOOM_POINT = 2;

    private static final float MIN_ZOOM_VALUE = 1.0f;

    private static final float MAX_ZOOM_VALUE = 3.0f;

    /**
     * Steepens the alpha falloff in drawOneUnTrackingView so that alpha reaches zero two thirds of
     * the way from the preview center to its edge.
     */
    private static final float BLUR_RATIO = 1.5f;

    private ScaleGestureDetector scaleGestureDetector = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set at both the start and the end of a pinch, so the finger lift that ends it is not
     * forwarded as a tap.
     */
    private boolean shouldIgnoreNextUp = false;

    /**
     * Replaces the inherited paint with a white anti-aliased stroke whose path effect rounds the
     * bends of the corner brackets.
     */
    public MelteZoView(Context context, MelteZoPresenter presenter) {
        super(context, presenter);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setPathEffect(new CornerPathEffect(NORMAL_CORNER_RADIUS));
        initScaleGestureDetector();
    }

    /**
     * The detector is given the main-thread handler. Reflection zeroes its private minimum span
     * and span slop so a pinch is recognised at any finger distance and on the first movement. If
     * a field is missing, the remaining one is not set and the failure is only logged.
     */
    private void initScaleGestureDetector() {
        scaleGestureDetector = new ScaleGestureDetector(context, this, handler);
        try {
            Field mMinSpan = ScaleGestureDetector.class.getDeclaredField("mMinSpan");
            mMinSpan.setAccessible(true);
            mMinSpan.set(scaleGestureDetector, 0);
            Field mSpanSlop = ScaleGestureDetector.class.getDeclaredField("mSpanSlop");
            mSpanSlop.setAccessible(true);
            mSpanSlop.set(scaleGestureDetector, 0);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.debug(TAG, "error: " + e.toString());
        }
        // Stylus and quick-scale gestures are turned off, so only a two-finger pinch changes zoom.
        scaleGestureDetector.setStylusScaleEnabled(false);
        scaleGestureDetector.setQuickScaleEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.info(TAG, "onDraw");
        drawAiTrackView(canvas);
    }

    /**
     * Works on a copy of rectList. When tracking, every rect is drawn as a tracking box. When not
     * tracking, the count chooses: zero draws a crosshair, one draws a faded centered square, and
     * more draw a small square per target.
     */
    public void drawAiTrackView(Canvas canvas) {
        if (rectList == null) {
            return;
        }
        ArrayList<Rect> tempRects = new ArrayList<>(rectList);
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug(TAG, "draw " + tempRects);
        }
        // Resets alpha because the untracked drawing paths leave a lower alpha on the shared
        // paint.
        paint.setAlpha(255);
        if (melteZoPresenter.isTracking()) {
            tempRects.forEach(rect -> drawTrackingView(rect, canvas));
        } else if (tempRects.size() == 0) {
            drawNoOneTrackingView(canvas);
        } else if (tempRects.size() == 1) {
            drawOneUnTrackingView(tempRects.get(0), canvas);
        } else {
            tempRects.forEach(rect -> drawUnTrackingView(new int[]{rect.centerX(), rect.centerY()}, canvas,
                    255, UN_TRACKING_RECT_RADIUS, true));
        }
    }

    private void drawTrackingView(Rect rect, Canvas canvas) {
        drawRoundSquare(canvas, rect, 255, false);
    }

    /**
     * The square always sits at the preview center, and only its alpha follows the target.
     * Example: with centerX 540 and a target centered at x 720, 180/540*255*1.5 truncates to 127,
     * giving 128. A vertically centered target gives 255, so the minimum is 128.
     */
    private void drawOneUnTrackingView(Rect rect, Canvas canvas) {
        int centerX = Utils.getPreviewCenterX();
        int centerY = Utils.getPreviewCenterY();
        int alpha = Math.min(
                Math.abs(255 - (int) (Math.abs(rect.centerX() - centerX) / ((float) centerX) * 255 * BLUR_RATIO)),
                Math.abs(255 - (int) (Math.abs(rect.centerY() - centerY) / ((float) centerY) * 255 * BLUR_RATIO))
        );
        paint.setAlpha(alpha);
        drawUnTrackingView(new int[]{centerX, centerY}, canvas, alpha, ONLY_ONE_UN_TRACKING_RECT_RADIUS, false);
    }

    private void drawNoOneTrackingView(Canvas canvas) {
        int centerX = Utils.getPreviewCenterX();
        int centerY = Utils.getPreviewCenterY();
        paint.setStrokeWidth(STROKE_INNER_WIDTH);
        canvas.drawLine(centerX - IN_BOUND_RADIUS, centerY,
                centerX + IN_BOUND_RADIUS, centerY, paint);
        canvas.drawLine(centerX, centerY - IN_BOUND_RADIUS,
                centerX, centerY + IN_BOUND_RADIUS, paint);
    }

    /**
     * The square is offset from the target center only when several targets are drawn. Orientation
     * 0 moves it up, 180 moves it down, 270 moves it right and any other value moves it left.
     */
    private void drawUnTrackingView(int[] center, Canvas canvas, int alpha, int radius, boolean isMoreThanOne) {
        int centerX = center[0];
        int centerY = center[1];
        if (melteZoPresenter.getOrientation() == 0) {
            centerY -= isMoreThanOne ? AppUtil.dpToPixel(VIEW_TOP_OFFSET) : 0;
        } else if (melteZoPresenter.getOrientation() == 180) {
            centerY += isMoreThanOne ? AppUtil.dpToPixel(VIEW_TOP_OFFSET) : 0;
        } else if (melteZoPresenter.getOrientation() == 270) {
            centerX += isMoreThanOne ? AppUtil.dpToPixel(VIEW_TOP_OFFSET) : 0;
        } else {
            centerX -= isMoreThanOne ? AppUtil.dpToPixel(VIEW_TOP_OFFSET) : 0;
        }
        Rect rect = new Rect(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );
        // Draws with the alpha the paint already holds; the alpha argument only tints the shadow
        // in drawRoundSquare.
        drawRoundSquare(canvas, rect, alpha, isMoreThanOne);

        int innerRadius = isMoreThanOne ? IN_BOUND_RADIUS_MULTIPLE : IN_BOUND_RADIUS;
        // The crosshair is drawn fully opaque with the thinner stroke; alpha and width are then
        // restored for the next target.
        paint.setAlpha(255);
        paint.setStrokeWidth(STROKE_INNER_WIDTH);
        canvas.drawLine(centerX - innerRadius, centerY,
                centerX + innerRadius, centerY, paint);
        canvas.drawLine(centerX, centerY - innerRadius,
                centerX, centerY + innerRadius, paint);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Draws four L-shaped corners as separate subpaths, each leg cornerLength long, so the sides
     * between corners stay empty. The CornerPathEffect rounds each bend.
     */
    private void drawRoundSquare(Canvas canvas, Rect rect, int alpha, boolean isMoreThanOne) {
        Path drawPath = new Path();
        int cornerLength = isMoreThanOne ? MULTIPLE_CORNER_LENGTH : CORNER_LENGTH;
        // When tracking, the corners go on a fixed-size box around the rect's center, not on the
        // rect itself.
        Rect trackingRect = calTrackingRect(rect);
        paint.setShadowLayer(2, 0, 0, ShadowUtil.evaluateShadowColor(alpha, 0x99000000));

        drawPath.moveTo(trackingRect.left, trackingRect.top + cornerLength);
        drawPath.lineTo(trackingRect.left, trackingRect.top);
        drawPath.lineTo(trackingRect.left + cornerLength, trackingRect.top);

        drawPath.moveTo(trackingRect.right - cornerLength, trackingRect.top);
        drawPath.lineTo(trackingRect.right, trackingRect.top);
        drawPath.lineTo(trackingRect.right, trackingRect.top + cornerLength);

        drawPath.moveTo(trackingRect.right, trackingRect.bottom - cornerLength);
        drawPath.lineTo(trackingRect.right, trackingRect.bottom);
        drawPath.lineTo(trackingRect.right - cornerLength, trackingRect.bottom);

        drawPath.moveTo(trackingRect.left + cornerLength, trackingRect.bottom);
        drawPath.lineTo(trackingRect.left, trackingRect.bottom);
        drawPath.lineTo(trackingRect.left, trackingRect.bottom - cornerLength);
        if (canvas != null) {
            // Width is reset here because crosshair drawing leaves the thinner inner stroke on the
            // paint.
            paint.setStrokeWidth(STROKE_WIDTH);
            canvas.drawPath(drawPath, paint);
        }
    }

    /**
     * Example for orientation 0: a rect centered at (500,800) becomes a box from 500 minus 105 dp
     * to 500 plus 105 dp horizontally and from 800 minus 140 dp to 800 plus 140 dp vertically.
     * When not tracking, the input rect is returned as is.
     */
    private Rect calTrackingRect(Rect inputRect) {
        if (!melteZoPresenter.isTracking()) {
            return inputRect;
        }
        if (melteZoPresenter.getOrientation() == 0 || melteZoPresenter.getOrientation() == 180) {
            return new Rect(
                    inputRect.centerX() - TRACKING_RECT_WIDTH,
                    inputRect.centerY() - TRACKING_RECT_HEIGHT,
                    inputRect.centerX() + TRACKING_RECT_WIDTH,
                    inputRect.centerY() + TRACKING_RECT_HEIGHT
            );
        } else {
            return new Rect(
                    inputRect.centerX() - TRACKING_RECT_HEIGHT,
                    inputRect.centerY() - TRACKING_RECT_WIDTH,
                    inputRect.centerX() + TRACKING_RECT_HEIGHT,
                    inputRect.centerY() + TRACKING_RECT_WIDTH
            );
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event == null) {
            return false;
        }
        // While tracking, two-finger events go only to the scale detector, and its result is
        // returned.
        if (melteZoPresenter.isTracking() && scaleGestureDetector != null && event.getPointerCount() == ZOOM_POINT) {
            return scaleGestureDetector.onTouchEvent(event);
        }
        // Only a lift with at most one pointer is forwarded. Every other path returns false, so
        // the event is not reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() <= 1) {
            if (shouldIgnoreNextUp) {
                shouldIgnoreNextUp = false;
                return false;
            }
            melteZoPresenter.handleTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector != null) {
            // Change in finger distance in pixels since the previous event; positive when the
            // fingers spread.
            float span = detector.getCurrentSpan() - detector.getPreviousSpan();
            calcZoomValue(span);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.debug(TAG, "onScaleBegin");
        shouldIgnoreNextUp = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.debug(TAG, "onScaleEnd");
        shouldIgnoreNextUp = true;
    }

    /**
     * Example: a span change of 50 px adds 2.0, so a ratio of 1.5 becomes 3.5 and is clamped to
     * 3.0. A zero change skips the presenter call.
     */
    private void calcZoomValue(float span) {
        float zoomDiff = span / ZOOM_STEP;
        if (zoomDiff != 0f) {
            float zoomValue = melteZoPresenter.getZoomRatio() + zoomDiff;
            if (zoomValue > MAX_ZOOM_VALUE) {
                zoomValue = MAX_ZOOM_VALUE;
            }
            if (zoomValue < MIN_ZOOM_VALUE) {
                zoomValue = MIN_ZOOM_VALUE;
            }
            melteZoPresenter.setZoomRatio(zoomValue);
        }
    }
}
