/*
 * A LinearLayout that turns its content to follow the device orientation reported on the app's
 * event bus. Orientation events are remapped by product and screen rules in onOrientationChanged.
 * They then go to setOrientation, which picks the shorter turning direction and starts
 * rotateRunnable. That runnable steps currentDegree frame by frame and applies it as a negative
 * view rotation. setRotation and setPadding keep the padding swapped to match the turn, and
 * onMeasure swaps the measure specs and recentres the view when the target is 90 or 270 degrees.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

/**
 * Orientation layout.
 */
public class OrientationLinearLayout extends LinearLayout implements Rotatable {
    private static final String TAG = OrientationLinearLayout.class.getSimpleName();

    /**
     * This animation speed of 214.28572F degrees. Spend 1 second (1000 millisecond),
     * animation rotating 214.28572F degrees.
     */
    private static final float ANIMATION_TIME = 1000F;

    private static final int ANIMATION_TIME_DEGREE = 1000;

    private static final int CIRCLE_DEGREE = 360;

    private static final int CIRCLE_DEGREE_HALF = 180;

    private static final int CIRCLE_DEGREE_90 = 90;

    private static final int CIRCLE_DEGREE_270 = 270;

    /**
     * Last accepted sensor orientation; used as the fallback when an incoming degree is rejected,
     * and to pick padding in full-screen mode.
     */
    private int sensorOrientation = 0;

    /**
     * When false, onMeasure still swaps specs for a sideways target but leaves the translation
     * unchanged.
     */
    private boolean isNeedTranslation = true;

    /**
     * Angle actually shown (0 to 359), advanced by rotateRunnable; the view rotation is its
     * negative.
     */
    private int currentDegree = 0;

    /**
     * Angle the running animation started from; rotateRunnable interpolates from here.
     */
    private int startDegree = 0;

    /**
     * Angle being turned to; onMeasure reads it, so layout switches to swapped specs as soon as a
     * turn starts.
     */
    private int targetDegree = 0;

    private boolean isClockwise = false;

    private long animationStartTime = 0L;

    private long animationEndTime = 0L;

    /**
     * Latest orientation asked for while a turn was running, or -1; rotateRunnable replays it once
     * the current turn ends.
     */
    private int tempTargetDegree = -1;

    private Bus bus = null;

    private boolean isFullScreenRotate = false;

    /**
     * True from the moment setOrientation starts rotateRunnable until the runnable sees
     * currentDegree equal to targetDegree.
     */
    private boolean isStartRotateRunnable;

    private boolean isHasBusRegister = false;

    /**
     * Last visibility from the sticky navigation bar event, reused when padding is recomputed on
     * an orientation change.
     */
    private int navigationbarInvisible = View.INVISIBLE;

    // whether to rotate to the 180
    private boolean is180DegreeRotateEnabled = false;

    /**
     * When set, an incoming 180 is shown as 0 and the valid-degree check is skipped.
     */
    private boolean isRotateTo0DegreeIn180Degree = false;

    /**
     * Padding last given through setPadding outside full-screen mode, kept unrotated so each new
     * rotation can be applied to it.
     */
    private int originPaddingLeft;

    private int originPaddingTop;

    private int originPaddingRight;

    private int originPaddingBottom;

    /**
     * Whether animation is enabled.
     */
    private boolean isAnimationEnabled = true;

    private Interpolator interpolator;

    /**
     * Handling rotation callback.
     */
    public interface RotationChangedListener {
        /**
         * call this method before rotation changed.
         *
         * @param expectDegree target degree which it will rotate to
         */
        void onBeforeRotationChanged(int expectDegree);

        /**
         * call this method after rotation changed.
         *
         * @param currentDegree current rotation degree
         */
        void onAfterRotationChanged(int currentDegree);
    }
    /**
     * Notified before a new target is applied and after the turn completes.
     */
    private RotationChangedListener rotationChangedListener;

    public OrientationLinearLayout(Context context) {
        // The two-argument constructor already looks up the bus and interpolator, so the call
        // below finds the bus set and does nothing.
        this(context, null);
        initTheBus();
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
        interpolator = DevkitUiUtil.getInterpolator(2130772027);
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheBus();
        interpolator = DevkitUiUtil.getInterpolator(2130772027);
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTheBus();
        interpolator = DevkitUiUtil.getInterpolator(2130772027);
    }

    /**
     * Re-applies the bus's current sticky orientation so a changed 180-degree rule takes effect at
     * once.
     */
    private static void runRotateTo0DegreeIn180Degree(OrientationLinearLayout this$0) {
        this$0.onOrientationChanged(RotationUtil.getStickerOrientationEvent(this$0.bus));
    }

    private void initTheBus() {
        // The bus is only available when the hosting context is a BusController; otherwise the
        // view never registers for events.
        if (bus == null && getContext() instanceof BusController) {
            bus = ((BusController) getContext()).getBus();
        }
    }

    private void updatePadding(int startPadding, int topPadding, int backPadding, int bottomPadding,
        int rotation) {
        // Java's % keeps the sign, so -90 becomes 270 after the correction; angles that are not
        // multiples of 90 leave padding unchanged.
        int curRotation = rotation % CIRCLE_DEGREE;
        if (curRotation < 0) {
            curRotation += CIRCLE_DEGREE;
        }
        // The sides facing left and right both get the larger of the pair. Example: padding (10,
        // 4, 20, 6) at rotation -90 is normalised to 270 and becomes (6, 10, 6, 20).
        int padingStart = startPadding > backPadding ? startPadding : backPadding;
        int padingTop = topPadding > bottomPadding ? topPadding : bottomPadding;
        switch (curRotation) {
            case 0:
                super.setPadding(padingStart, topPadding, padingStart, bottomPadding);
                break;
            case CIRCLE_DEGREE_90:
                super.setPadding(padingTop, backPadding, padingTop, startPadding);
                break;
            case CIRCLE_DEGREE_HALF:
                super.setPadding(padingStart, bottomPadding, padingStart, topPadding);
                break;
            case CIRCLE_DEGREE_270:
                super.setPadding(padingTop, startPadding, padingTop, backPadding);
                break;
            default:
                break;
        }
    }

    /**
     * Enable animation.
     *
     * @param enable true if animation is enabled, otherwise return false.
     */
    public void enableAnimation(boolean enable) {
        isAnimationEnabled = enable;
    }

    /**
     * When the product does not need to rotate 180 degrees, it needs to be called.
     *
     * @param enable true if rotate to the 180 degree.
     */
    public void enableRotateIn180Degree(boolean enable) {
        this.is180DegreeRotateEnabled = enable;
    }

    /**
     * Get view`s real orientation.
     *
     * @return the current rotation degree
     */
    public int getRealOrientation() {
        return currentDegree;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the current sticky orientation before registering, and the flag keeps a
        // re-attach from registering twice.
        if (!isHasBusRegister && bus != null) {
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(this);
            isHasBusRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering only when registered keeps a view that never found a bus from touching a
        // null bus.
        if (isHasBusRegister) {
            bus.unregister(this);
            isHasBusRegister = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Target is 90 or 270. The child is measured as if width and height were swapped and then
        // shifted by half the difference so its centre stays put. Example: measured 400 by 100
        // gives offset 150, translationY 150 and translationX -150 (or +150 in right-to-left
        // layouts).
        if (targetDegree % CIRCLE_DEGREE_HALF != 0) {
            // Rotated by 90 or 270 degrees: measure with swapped specs and shift back into place
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            int offset = (int)((float)(this.getMeasuredWidth() - this.getMeasuredHeight()) * 0.5F);
            float translation = (float)offset;
            if (isNeedTranslation) {
                this.setTranslationY(translation);
                this.setTranslationX(!DevkitUiUtil.isLayoutDirectionRtl(this.getContext())
                    ? -((float)offset) : translation);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setTranslationY(0.0F);
            setTranslationX(0.0F);
        }
    }

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(
        @NonNull GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        this.navigationbarInvisible = event.getVisibility();
        // In full-screen rotate mode padding depends on navigation bar visibility, so it is
        // recomputed with the UI degree for the last sensor orientation.
        if (this.isFullScreenRotate) {
            UiUtil.updatePaddingOnNavigationbarVisibilityChanged(this,
                this.navigationbarInvisible,
                LandscapeUtil.getUiRotateDegreeToPost(this.sensorOrientation));
        }

    }

    /**
     * When Orientation changed, call onOrientationChanged method.
     *
     * @param event the orientation change event
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // -1 means no usable orientation and is ignored.
        if (event.getOrientationChanged() == -1) {
            return;
        }

        int realDegree = event.getOrientationChanged();
        if (this.isRotateTo0DegreeIn180Degree) {
            //Rear  Vertical screen is 180 degrees, here is reported by 0 degrees.
            realDegree =
                event.getOrientationChanged() == CIRCLE_DEGREE_HALF ? 0 : realDegree;
        } else if (!UiUtil.isValidRotateDegreeForFullPage(
            getContext(), realDegree) && !this.is180DegreeRotateEnabled) {
            // A degree not allowed for a full page, with 180-degree rotation disabled, is replaced
            // by the UI degree for the last accepted sensor orientation, which is left unchanged.
            realDegree = LandscapeUtil
                .getUiRotateDegreeToPost(this.sensorOrientation);
        } else {
            this.sensorOrientation = LandscapeUtil.getGsensorOrientation(realDegree);
        }

        if (this.isFullScreenRotate) {
            UiUtil.updatePaddingOnNavigationbarVisibilityChanged(this, this.navigationbarInvisible,
                realDegree);
        }
        // This UI type always stays at 0, after the padding has already been updated for the real
        // degree.
        if (ActivityUtil.getUiService(this.getContext()).getUiType() == UiType.ALT_FOLD) {
            realDegree = 0;
        }
        Log.debug(TAG, "setOrientation " + realDegree);
        // Events replayed on registration are applied without animation, so an attaching view
        // starts at the right angle.
        this.setOrientation(
            realDegree, isAnimationEnabled && !event.isProducedByRegisterCall());
    }

    /**
     * Treats 180 degrees as 0 degrees, as used by the rear screen, and re-applies the current
     * orientation.
     *
     * @param runnable rotate to 0 degree in 180 degree
     */
    public void rotateTo0DegreeIn180Degree(boolean runnable) {
        this.isRotateTo0DegreeIn180Degree = runnable;
        // Re-applies the current orientation on the main thread so the new rule affects views
        // already shown.
        HandlerThreadUtil.runOnMainThread(() -> runRotateTo0DegreeIn180Degree(this));
    }

    /**
     * -1 means none. Only a value above 0 replaces the requested target, while any value of 0 or
     * more lifts the folded-state block in setOrientation.
     */
    private int fixedOrientation = -1;

    /**
     * Sets whether a layout turned by 90 or 270 degrees is shifted back into place after measuring.
     *
     * @param isNeedTranslation false keeps the layout where it is laid out
     */
    public void setIfNeedTranslation(boolean isNeedTranslation) {
        this.isNeedTranslation = isNeedTranslation;
    }

    /**
     * Set fixed orientation.
     *
     * @param fixed orientation.
     */
    public void setFixedOrientation(int fixed) {
        fixedOrientation = fixed;
    }

    /**
     * Set is full screen rotate.
     *
     * @param fullScreenRotate rotate
     */
    public void setIsFullscreenRotate(boolean fullScreenRotate) {
        this.isFullScreenRotate = fullScreenRotate;
    }

    @Override
    public void setOrientation(int degrees, boolean animation) {
        if (degrees == -1) {
            return;
        }

        // Normalises into 0 to 359, e.g. -90 becomes 270.
        int nextTargetDegree = degrees % CIRCLE_DEGREE;
        if (degrees < 0) {
            nextTargetDegree += CIRCLE_DEGREE;
        }
        // While a turn is running, the request is only remembered; a newer request overwrites an
        // older one.
        tempTargetDegree = -1;
        if (isStartRotateRunnable) {
            this.tempTargetDegree = nextTargetDegree;
            return;
        }

        if (nextTargetDegree == targetDegree) {
            return;
        }

        // In these folded states any target other than 0 is dropped.
        if (ViewAnimUtil.isBaliFolded() && !Objects.equals(nextTargetDegree, 0)) {
            return;
        }

        Log.debug(TAG, "setOrientationIn: " + nextTargetDegree + " " + degrees);
        if (AltProductUtil.isAltaFolded() && !Objects.equals(nextTargetDegree, 0)
            && fixedOrientation < 0) {
            return;
        }

        this.targetDegree = fixedOrientation > 0 ? fixedOrientation : nextTargetDegree;

        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Picks the shorter way round. Example: from 0 to 270 the raw delta 270 becomes -90, a
        // counter-clockwise quarter turn; from 0 to 180 the delta stays 180 and turns clockwise.
        int delta = this.targetDegree - this.currentDegree;
        if (delta < 0) {
            delta += CIRCLE_DEGREE;
        }

        if (delta > CIRCLE_DEGREE_HALF) {
            delta -= CIRCLE_DEGREE;
        }

        // rotate effect is not allowed by default
        boolean animationAllowed = false;

        if (rotationChangedListener != null) {
            rotationChangedListener.onBeforeRotationChanged(this.targetDegree);
        }

        // Animation only runs when requested and the view is actually shown; otherwise the turn
        // jumps straight to the target.
        if (animation && UiUtil.isViewShown(this)) {
            animationAllowed = true;
        }
        isClockwise = (delta >= 0);
        isStartRotateRunnable = true;
        if (animationAllowed) {
            // At 214.28572 degrees per second a 90-degree turn lasts 420 ms and a 180-degree turn
            // 840 ms.
            animationEndTime = animationStartTime + (long) (Math
                .abs(delta) * ANIMATION_TIME / 214.28572F);
            post(rotateRunnable);
        } else { // Turn off the animation effect
            HandlerThreadUtil.runOnMainThread(rotateRunnable);
            // An end time of 0 is always in the past, so the runnable's first step sets
            // currentDegree to the target.
            animationEndTime = 0;
        }
    }

    @Override
    public void setPadding(int dpPaddingLeft, int dpPaddingTop, int dpPaddingRight,
        int dpPaddingBottom) {
        // Outside full-screen mode the given padding is kept as the unrotated original and
        // remapped for the current rotation.
        if (!isFullScreenRotate) {
            originPaddingLeft = dpPaddingLeft;
            originPaddingTop = dpPaddingTop;
            originPaddingRight = dpPaddingRight;
            originPaddingBottom = dpPaddingBottom;

            updatePadding(dpPaddingLeft, dpPaddingTop, dpPaddingRight, dpPaddingBottom,
                (int) getRotation());
        } else {
            // In full-screen mode padding is passed through, except that on the listed products
            // the top padding is replaced by a dimension when the sensor orientation is 270 (0 in
            // right-to-left layouts).
            int degrees = CIRCLE_DEGREE_270;
            if (DevkitUiUtil.isLayoutDirectionRtl(getContext())) {
                degrees = 0;
            }
            super.setPadding(dpPaddingLeft,
                (CustomConfigurationUtil.isMarxProduct() || CustomConfigurationUtil
                    .isMarxRProduct()
                    || CustomConfigurationUtil.isMRRProduct())
                    && sensorOrientation == degrees
                    ? AppUtil.getDimensionPixelSize(R.dimen.marx_auto_margin_top)
                    : dpPaddingTop, dpPaddingRight, dpPaddingBottom);
        }
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);

        // Re-applies the stored padding for the new angle on each animation frame; intermediate
        // angles that are not multiples of 90 leave it as it was.
        if (!isFullScreenRotate) {
            updatePadding(originPaddingLeft, originPaddingTop, originPaddingRight,
                originPaddingBottom, (int) rotation);
        }
    }

    /**
     * When set, the animation keeps going through the handler utility after the view is detached,
     * instead of through View.post.
     */
    private boolean isRotationAnimGoIfViewOnDetached = false;

    /**
     * Set rotation anim is go on even if this has been detach from window.
     *
     * @param isRotationAnimGo rotation.
     */
    public void setRotationAnimGoIfViewOnDetached(boolean isRotationAnimGo) {
        isRotationAnimGoIfViewOnDetached = isRotationAnimGo;
    }

    /**
     * Set rotation listener.
     *
     * @param rotationChangedListener rotation.
     */
    public void setRotationChangedListener(RotationChangedListener rotationChangedListener) {
        this.rotationChangedListener = rotationChangedListener;
    }

    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // Turn finished: clears the running flag first so the queued target can start a new
            // turn through setOrientation, then reports the final angle.
            if (currentDegree == targetDegree) {
                isStartRotateRunnable = false;
                if (tempTargetDegree != -1 && tempTargetDegree != currentDegree) {
                    OrientationLinearLayout.this.setOrientation(tempTargetDegree, true);
                }
                if (rotationChangedListener != null) {
                    rotationChangedListener.onAfterRotationChanged(currentDegree);
                }
                return;
            }

            long currAnimTime = AnimationUtils.currentAnimationTimeMillis();
            if (currAnimTime < animationEndTime) {
                // Fraction of the duration elapsed, shaped by the interpolator, turned back into
                // degrees. Example: from 0 clockwise over 90 degrees (420 ms), a factor of 0.5
                // gives 210 ms, which is 45 degrees.
                float interFactor =
                    interpolator.getInterpolation((currAnimTime - animationStartTime)
                        * 1.0F / (animationEndTime - animationStartTime) * 1.0F);

                float angle = interFactor * (animationEndTime - animationStartTime);
                int newAngle = startDegree + (int) ((isClockwise ? angle : -angle)
                    * 214.28572F / ANIMATION_TIME);
                // Keeps currentDegree within 0 to 359 when a counter-clockwise step goes below
                // zero.
                if (newAngle >= 0) {
                    currentDegree = newAngle % CIRCLE_DEGREE;
                } else {
                    currentDegree = newAngle % CIRCLE_DEGREE + CIRCLE_DEGREE;
                }
            } else {
                currentDegree = targetDegree;
            }

            // The view turns opposite to the device so content stays upright.
            OrientationLinearLayout.this.setRotation(-currentDegree);

            // Layout is requested each frame because onMeasure and the padding depend on the
            // angle.
            requestLayout();
            if (isRotationAnimGoIfViewOnDetached && !isAttachedToWindow()) {
                HandlerThreadUtil
                    .runOnMainThread(true, this);
            } else {
                // Posts itself for the next frame; once currentDegree equals targetDegree, the
                // next run takes the completion branch and stops.
                post(this);
            }
        }
    };
}
