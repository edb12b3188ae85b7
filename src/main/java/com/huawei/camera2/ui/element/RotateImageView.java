package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.commonui.Rotatable;

/**
 * An ImageView whose image turns with the device orientation, smoothly when asked, and which dims
 * its image while disabled.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private static final String TAG = "RotateImageView";
    private static final int ANIMATION_SPEED = 270;
    private static final int FULL_CIRCLE = 360;
    private static final int HALF_CIRCLE = 180;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int DEFAULT_DISABLED_ALPHA = 77;
    private static final int FULL_ALPHA = 255;
    private static final int TASK_UPDATE_ROTATION = 17;

    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean isClockwise = false;
    private boolean isAnimating = false;
    private long animationStartTime = 0L;
    private long animationEndTime = 0L;
    /**
     * A value of -1 means no orientation is waiting for layout. A pending value is always a
     * normalized degree.
     */
    private int pendingDegree = -1;
    private boolean isFilterEnabled = true;

    /**
     * Creates the view.
     *
     * @param context context
     */
    public RotateImageView(Context context) {
        super(context);
    }

    /**
     * Creates the view from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from xml with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyle default style attribute
     */
    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates the view from xml with a style and a style resource.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyle default style attribute
     * @param defStyleRes default style resource
     */
    public RotateImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Applies an orientation that was set before the view was laid out.
     *
     * @param view the view
     */
    public static void updateRotation(RotateImageView view) {
        // This only applies a deferred setOrientation. If several tasks were posted before layout,
        // the first applies the latest degree and the rest find -1.
        if (view.pendingDegree >= 0) {
            int degree = view.pendingDegree;
            view.pendingDegree = -1;
            // The degree is applied without animation. If the view is still not laid out,
            // setOrientation defers it again.
            view.setOrientation(degree, false);
        }
    }

    /**
     * Redraws the view after a deferred change of its image or orientation.
     *
     * @param view the view
     */
    public static void runDeferredUpdate(RotateImageView view) {
        view.applyFilter();
        view.invalidate();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Negative values are shifted into range, so -90 becomes 270 and 450 becomes 90.
        int degree = orientation >= 0 ? orientation % FULL_CIRCLE : orientation % FULL_CIRCLE + FULL_CIRCLE;
        if (!isLaidOut()) {
            // Before layout there is nothing to animate: the degree is applied once laid out.
            pendingDegree = degree;
            // Only the latest degree survives, because each call before layout overwrites
            // pendingDegree.
            post(new UiDispatchTask(this, TASK_UPDATE_ROTATION));
            return;
        }
        // This compares with the target, not the current degree, so asking again for the same
        // target mid-animation does not restart it.
        if (degree == targetDegree) {
            return;
        }
        targetDegree = degree;
        if (animation) {
            startDegree = currentDegree;
            animationStartTime = SystemClock.uptimeMillis();
            int diff = targetDegree - currentDegree;
            // From 350 to 10: a diff of -340 becomes 20, a 20-degree clockwise turn. From 0 to
            // 270: a diff of 270 becomes -90 below, a counterclockwise turn.
            diff = diff >= 0 ? diff : FULL_CIRCLE + diff;
            // Turns the short way round: more than half a circle one way is less the other way.
            diff = diff > HALF_CIRCLE ? diff - FULL_CIRCLE : diff;
            isClockwise = diff >= 0;
            // At 270 degrees a second with integer math, a 90-degree turn takes 333 ms and a
            // 180-degree turn 666 ms.
            animationEndTime = animationStartTime + Math.abs(diff) * MILLIS_PER_SECOND / ANIMATION_SPEED;
            isAnimating = true;
        } else {
            currentDegree = targetDegree;
            isAnimating = false;
        }
        invalidate();
    }

    /**
     * The image alpha used while the view is disabled; subclasses give their own.
     *
     * @return alpha, 0..255
     */
    protected int getDisableAlphaValue() {
        return DEFAULT_DISABLED_ALPHA;
    }

    /**
     * Turns the disabled dimming of the image on or off.
     *
     * @param enable true to dim the image while disabled
     */
    public void enableFilter(boolean enable) {
        isFilterEnabled = enable;
        applyFilter();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyFilter();
    }

    private void applyFilter() {
        // Alpha 77 of 255 (about 30%) applies only when dimming is on and the view is disabled;
        // otherwise full alpha is used.
        setImageAlpha(isFilterEnabled && !isEnabled() ? getDisableAlphaValue() : FULL_ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // An empty drawable is skipped, which also keeps the fit ratio below from dividing by
        // zero.
        if (width == 0 || height == 0) {
            return;
        }
        if (isAnimating) {
            long time = SystemClock.uptimeMillis();
            if (time < animationEndTime) {
                int deltaTime = (int) (time - animationStartTime);
                // This uses integer math. For example, 100 ms clockwise from 350 gives 350 + 27 =
                // 377, which is wrapped to 17 on the next line.
                int degree = startDegree + ANIMATION_SPEED * (isClockwise ? deltaTime : -deltaTime) / MILLIS_PER_SECOND;
                currentDegree = degree >= 0 ? degree % FULL_CIRCLE : degree % FULL_CIRCLE + FULL_CIRCLE;
                // The view keeps requesting frames until the end time passes.
                invalidate();
            } else {
                // It snaps to the target, so rounding in the frame steps leaves no offset.
                currentDegree = targetDegree;
                isAnimating = false;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int contentWidth = getWidth() - left - right;
        int contentHeight = getHeight() - top - bottom;
        // The restoreToCount below undoes this save together with the translate, rotate and scale.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // Turns about the center of the content area and draws the drawable centered there.
        canvas.translate(left + contentWidth / 2.0f, top + contentHeight / 2.0f);
        // A positive canvas rotation turns clockwise, so the image turns counterclockwise by
        // currentDegree.
        canvas.rotate(-currentDegree);
        // Scaling only ever shrinks; a drawable smaller than the content is drawn at its own size.
        // For example, a 200x100 drawable in 100x100 content gives a ratio of 0.5.
        if ((getScaleType() == ScaleType.FIT_CENTER) && (contentWidth < width || contentHeight < height)) {
            float ratio = Math.min((float) contentWidth / width, (float) contentHeight / height);
            canvas.scale(ratio, ratio, 0.0f, 0.0f);
        }
        // The drawable is offset by half its size after scaling about the origin, so it stays
        // centered on the pivot.
        canvas.translate(-width / 2.0f, -height / 2.0f);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
