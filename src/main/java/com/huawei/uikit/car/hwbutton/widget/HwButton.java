/*
 * Car variant of the base HwButton that adds a focus outline foreground, optional vertical
 * centering of a lone top drawable with its text, and press and release click animations. Styled
 * attributes are read before the outline is built, so the outline width and padding from the style
 * reach the drawable. On ACTION_DOWN a down animation starts, and on ACTION_UP or ACTION_CANCEL an
 * up animation starts. Each start first cancels the other animator kept in the shared fields, and
 * every event then passes on to the base class. Attaching to a window turns off the parent's
 * clipping of children and padding.
 */
package com.huawei.uikit.car.hwbutton.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwbutton.R;
import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

/**
 * This class defines the standard button for automobile application.
 *
 */
public class HwButton extends com.huawei.uikit.hwbutton.widget.HwButton {
    private static final float DEFAULT_SCALE_VALUE = 0f;

    private static final int ANIMATION_TYPE_NONE = 0;

    /**
     * Indicates the scale click animation.
     */
    private static final int ANIMATION_TYPE_SCALE = 1;

    /**
     * Indicates the fade click animation.
     */
    private static final int ANIMATION_TYPE_FADE = 2;

    /**
     * Indicates the bounce click animation.
     */
    private static final int ANIMATION_TYPE_BOUNCE = 3;

    private static final int DEFAULT_ANIMATION_TYPE = 2;

    /**
     * Indicates hwButton click anim.
     */
    private static final int DEFAULT_CLICK_ANIMATION_TYPE = 2;

    private static final int UNSET_INT_VALUE = -1;

    /**
     * Indicates hwButton click anim scale.
     */
    private static final float UNSET_ANIMATION_SCALE = -1f;

    /**
     * TAG for indicating different objects in the log.
     */
    private static final String LOG_TAG = HwButton.class.getSimpleName() + "_Car";

    /**
     * Whether drawableCenterEnabled is enable.
     */
    private boolean drawableCenterEnabled;

    /**
     * Indicates the width of the focus path
     */
    private int focusedPathWidth;

    /**
     * Indicates the padding of the focus path
     */
    private int focusedPathPadding;

    /**
     * Passed unchanged to HwClickAnimationUtils; the setter does not check it against the
     * ANIMATION_TYPE constants.
     */
    private int clickAnimationType = DEFAULT_CLICK_ANIMATION_TYPE;

    private boolean clickAnimationEnabled = true;

    /**
     * Animation played when the hwButton is released
     */
    private AnimatorSet actionUpAnimator;

    /**
     * Animation played when the hwButton is pressed down
     */
    private AnimatorSet actionDownAnimator;

    /**
     * Holds the -1 sentinel until setAnimationScale is called, and onTouchEvent compares it to
     * pick the animation overload.
     */
    private float animationScale = UNSET_ANIMATION_SCALE;

    public HwButton(@NonNull Context context) {
        this(context, null);
    }

    public HwButton(@NonNull Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.hwButtonStyle);
    }

    public HwButton(@NonNull Context context, AttributeSet attributeSet, int styleID) {
        super(context, attributeSet, styleID);
        // Must run before setFocusDrawable, which reads focusedPathWidth and focusedPathPadding.
        readStyledAttributes(context, attributeSet, styleID);
        setFocusDrawable(context);
    }

    /**
     * Returns the top margin that centers the drawable, its padding and all text lines as one
     * block. For example, 2 lines of 30 + 10 px give 80, plus padding 8 and drawable 48 makes 136,
     * and a 200 px view gives (200 - 136) / 2 = 32.
     */
    private float calculateDrawableCenterOffset(Drawable drawable) {
        int height = 0;
        if (getText() != null && getText().length() != 0) {
            int topToBaseLine = getFirstBaselineToTopHeight();
            int lineHeight = topToBaseLine + getLastBaselineToBottomHeight();
            height = getLineCount() * lineHeight;
        }
        // An intrinsic height of -1 means the drawable has none, so its current bounds height is
        // used instead.
        float totalHeight = height + getCompoundDrawablePadding() +
            (drawable.getIntrinsicHeight() == -1 ?
                drawable.getBounds().height() : drawable.getIntrinsicHeight());
        return (getHeight() - totalHeight) / 2;
    }

    private void updateFocusOutlineColor() {
        Drawable drawable = getForeground();
        if (drawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) drawable).setOutlineColor(getFocusPathColor());
        }
    }

    /**
     * Missing attributes default to false and 0 px, and the TypedArray is recycled once the three
     * values are copied.
     */
    private void readStyledAttributes(Context context, AttributeSet attributeSet, int styleID) {
        TypedArray typedArray = context
            .obtainStyledAttributes(attributeSet, R.styleable.HwButton, styleID, 0);
        if (typedArray != null) {
            drawableCenterEnabled = typedArray
                .getBoolean(R.styleable.HwButton_hwButtonDrawableCenterEnabled, false);
            focusedPathWidth = typedArray
                .getDimensionPixelSize(R.styleable.HwButton_hwButtonfocusedPathWidth, 0);
            focusedPathPadding = typedArray.getDimensionPixelSize(R.styleable
                .HwButton_hwFocusedPathPadding, 0);
            typedArray.recycle();
        }
    }

    /**
     * Lets the click animation draw outside this button's bounds; parents that are not a ViewGroup
     * are left alone.
     */
    private void disableParentClipping(ViewParent targetView) {
        if (targetView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) targetView;
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
        }
    }

    /**
     * Replaces the platform focus highlight with an outline drawable set as foreground, colored by
     * the current focus path color.
     */
    private void setFocusDrawable(Context context) {
        boolean hasFocusedPathPadding = getFocusedPathPadding() != 0;
        HwOutlineDrawable drawable = new HwFocusedOutlineDrawable(context, null, this, this,
            hasFocusedPathPadding);
        drawable.setOutlineColor(getFocusPathColor());
        drawable.setOutlineWidth(focusedPathWidth);
        drawable.setOutlineDistance(focusedPathPadding);
        setDefaultFocusHighlightEnabled(false);
        setForeground(drawable);
        setFocusable(true);
        setClickable(true);
    }

    public float getAnimationScale() {
        return animationScale;
    }

    /**
     * Get the type of click animation.
     *
     * @return Type of click animate.
     */
    public int getClickAnimationType() {
        return clickAnimationType;
    }

    /**
     * Is click animate enable.
     *
     * @return Weather click animate is enable.
     */
    @Override
    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent exists only once attached, so clipping is disabled here rather than in the
        // constructor.
        disableParentClipping(this.getParent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null pointer force checking
        if (canvas == null) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            super.onDraw(canvas);
            return;
        }

        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];
        // Centering applies only when the top drawable is the sole compound drawable and the style
        // enabled it.
        if (left == null && right == null && top != null && bottom == null && drawableCenterEnabled) {
            // With TOP gravity the content starts at the top padding, so shifting by delta -
            // paddingTop moves it to start at delta.
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            float delta = calculateDrawableCenterOffset(top);
            canvas.translate(0, delta - getPaddingTop());
            super.onDraw(canvas);
            // Undoes the shift so later drawing on this canvas, such as the foreground outline, is
            // not offset.
            canvas.translate(0, getPaddingTop() - delta);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.w(LOG_TAG, "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }

        // When the animation is disabled or the button is disabled, no animator is touched and the
        // event goes straight to the base class.
        if (clickAnimationEnabled && isEnabled()) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a release animation still running so it does not fight the new press
                    // animation.
                    if (actionUpAnimator != null) {
                        actionUpAnimator.cancel();
                    }
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    // The button's on-screen position is handed to the base class before the
                    // animation is built.
                    setParentLocation(location);
                    // The -1 sentinel selects the overload without a scale; any other stored value
                    // is passed as the scale.
                    actionDownAnimator = Float.compare(animationScale, UNSET_ANIMATION_SCALE) == 0 ? HwClickAnimationUtils
                        .getActionDownAnimation(this, clickAnimationType)
                        : HwClickAnimationUtils
                            .getActionDownAnimation(this, clickAnimationType, animationScale);
                    actionDownAnimator.start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the press animation before the release animation starts.
                    if (actionDownAnimator != null) {
                        actionDownAnimator.cancel();
                    }
                    actionUpAnimator = HwClickAnimationUtils.getActionUpAnimation(this,
                        clickAnimationType);
                    actionUpAnimator.start();
                    break;
                default:
                    break;
            }
        }
        // The return value comes only from the base class, so the animations never consume the
        // event.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Affects only animations created on later ACTION_DOWN events; one already running keeps its
     * scale.
     */
    public void setAnimationScale(float animationScale) {
        this.animationScale = animationScale;
    }

    /**
     * Sets whether click animation is enable.
     *
     * @param clickAnimEnable weather click animation is enable.
     */
    @Override
    public void setClickAnimationEnabled(boolean clickAnimEnable) {
        clickAnimationEnabled = clickAnimEnable;
    }

    /**
     * Sets the type of click animation.
     *
     * @param type ANIMATION_TYPE_NONE
     *             ANIMATION_TYPE_SCALE
     *             ANIMATION_TYPE_FADE
     *             ANIMATION_TYPE_BOUNCE
     */
    public void setClickAnimationType(int type) {
        this.clickAnimationType = type;
    }

    @Override
    public void setFocusPathColor(int color) {
        super.setFocusPathColor(color);
        // Keeps the outline already set as foreground in step with the new color; other
        // foregrounds are left unchanged.
        updateFocusOutlineColor();
    }
}
