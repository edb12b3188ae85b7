/*
 * Draws a metering point over the preview that the user can drag; on release the point is moved to
 * a reachable position, the manual operation is locked on a region around it, and the point is
 * shown again. Visibility changes are posted to a main-looper handler. Every method that posts the
 * shared hide runnable first removes it, so at most one delayed hide is pending. Touches are taken
 * only after show has set a position and isShowing, and only while isTouchable from the base class
 * is set.
 */
package com.huawei.camera2.function.focus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import modeholder.CurrentModeHolder;

/**
 * Draws the metering point on the preview. The user drags it to another place; on release the
 * metering (AE) operation is locked on the region around the new point.
 */
public class MeteringIndicator extends BaseIndicator {
    private static final String TAG = "MeteringIndicator";
    /**
     * Side of the square in which the point is drawn; EXPAND_HOT_AREA widens it on each side when
     * a touch is tested.
     */
    private static final int METERING_SIZE = AppUtil.dpToPixel(56);
    private static final int EXPAND_HOT_AREA = AppUtil.dpToPixel(24);
    /**
     * Used by hide(false, true): the point disappears 3000 ms after the result unless something
     * cancels the runnable first.
     */
    private static final long HIDE_DELAY = 3000L;

    private final UiController uiController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runnable instance is kept so removeCallbacks can cancel exactly what postDelayed
     * scheduled.
     */
    private final Runnable hideRunnable = this::hide;
    private final Drawable meteringDrawable;
    private Point position = null;
    private boolean isShowing = false;
    private boolean isTouchOnMetering = false;
    private boolean isAssistPersist = false;
    private TouchEventLimit touchEventLimit;

    /**
     * Constructor.
     *
     * @param context      the context
     * @param controller   the operator controller of the focus function
     * @param uiController the UI controller, which limits where a touch may reach
     */
    public MeteringIndicator(Context context, OperatorController controller, UiController uiController) {
        super(context, controller);
        this.uiController = uiController;
        this.meteringDrawable = context.getDrawable(R.drawable.metering_center_point_navigation);
        setVisibility(View.GONE);
    }

    /**
     * The metering point on the preview, or null before it was first placed.
     *
     * @return the point
     */
    public Point getPosition() {
        // Returns a copy, so a caller cannot move the drawn point by changing the returned object.
        return position == null ? null : new Point(position);
    }

    /**
     * Moves the metering point, kept inside a preview of the given size.
     *
     * @param point  the new point
     * @param width  the preview width
     * @param height the preview height
     */
    public void setPosition(Point point, int width, int height) {
        if (point == null) {
            return;
        }
        // Clamps each coordinate to the range from 0 to the size; for example, (-10, 500) in a 400
        // by 300 preview becomes (0, 300).
        int x = Math.max(0, Math.min(point.x, width));
        int y = Math.max(0, Math.min(point.y, height));
        position = new Point(x, y);
        postInvalidate();
    }

    @Override
    public void show(Point point, boolean animate, boolean stretch) {
        handler.removeCallbacks(hideRunnable);
        if (point != null) {
            position = new Point(point);
        }
        // With no new point and none placed before, isShowing stays false and the view is set to
        // GONE rather than shown.
        isShowing = position != null;
        handler.post(() -> {
            setVisibility(isShowing ? View.VISIBLE : View.GONE);
            invalidate();
        });
    }

    @Override
    public void hideOn() {
        hide();
    }

    @Override
    public void hide(boolean isLocked, boolean delay) {
        handler.removeCallbacks(hideRunnable);
        // A locked point or a persisted assist stays on screen until it is reset.
        if (isLocked || isAssistPersist) {
            return;
        }
        if (delay) {
            handler.postDelayed(hideRunnable, HIDE_DELAY);
        } else {
            hide();
        }
    }

    @Override
    public void hide() {
        handler.removeCallbacks(hideRunnable);
        isShowing = false;
        // Clearing the flag ends any drag, so later MOVE and UP events of that gesture return
        // false.
        isTouchOnMetering = false;
        handler.post(() -> setVisibility(View.GONE));
    }

    @Override
    public void keep() {
        // Only cancels a pending hide; the current visibility is left as it is.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void reset(long delay) {
        handler.removeCallbacks(hideRunnable);
        // A delay of 0 still runs the hide on a later turn of the main looper, not at once.
        handler.postDelayed(hideRunnable, delay);
    }

    @Override
    public void showResultAt(Point point, boolean isLocked) {
        // The locked flag is passed as the stretch argument.
        show(point, false, isLocked);
    }

    @Override
    public void setTouchEventLimit(TouchEventLimit limit) {
        this.touchEventLimit = limit;
    }

    @Override
    public void setAssistPersist(boolean isAssistPersist) {
        this.isAssistPersist = isAssistPersist;
    }

    private Rect getMeteringRect() {
        // Needs a non-null position; the callers check for null before drawing or testing touches.
        int half = METERING_SIZE / 2;
        return new Rect(position.x - half, position.y - half, position.x + half, position.y + half);
    }

    private Point getReachablePoint(MotionEvent event) {
        Point origin = new Point((int) event.getX(), (int) event.getY());
        // Without a UI controller or a touch limit, the raw touch point is used unchanged.
        if (uiController == null || touchEventLimit == null) {
            return origin;
        }
        return CurrentModeHolder.levelValue(origin, uiController.getReachablePos(event),
                touchEventLimit.getReachablePos(event));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isShowing || !isTouchable || position == null || event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Rect hotArea = getMeteringRect();
                // A negative inset enlarges the rect, so a touch up to EXPAND_HOT_AREA outside the
                // drawn square still grabs the point.
                hotArea.inset(-EXPAND_HOT_AREA, -EXPAND_HOT_AREA);
                isTouchOnMetering = hotArea.contains((int) event.getX(), (int) event.getY());
                if (isTouchOnMetering) {
                    // Cancels a pending hide so the point does not vanish while it is being
                    // dragged.
                    keep();
                }
                // A touch that misses the point returns false and is not consumed.
                return isTouchOnMetering;
            }
            case MotionEvent.ACTION_MOVE:
                if (!isTouchOnMetering) {
                    return false;
                }
                // While dragging, the point follows the finger as far as the reachable position
                // allows; setPosition's clamping is not applied here.
                position = getReachablePoint(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!isTouchOnMetering) {
                    return false;
                }
                isTouchOnMetering = false;
                position = getReachablePoint(event);
                Log.debug(TAG, "metering moved to " + position);
                if (operation != null) {
                    // Locks on the region CurrentModeHolder.focusCenter builds around the released
                    // point.
                    operation.lock(ManualOperation.FocusRegion.SpecificRegion,
                            CurrentModeHolder.focusCenter(position, 1.0f), null, null);
                }
                // Showing again cancels any pending hide and posts the view visible at the final
                // point.
                show(position, false, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                isTouchOnMetering = false;
                // A cancel ends the drag without locking; the point stays where the last MOVE put
                // it.
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn if the drawable did not load or no point is placed.
        if (!isShowing || position == null || meteringDrawable == null) {
            return;
        }
        meteringDrawable.setBounds(getMeteringRect());
        meteringDrawable.draw(canvas);
    }
}
