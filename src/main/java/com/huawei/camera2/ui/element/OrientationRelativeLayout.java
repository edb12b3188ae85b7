/*
 * Rotates a RelativeLayout to follow device orientation events, turning along the shorter arc.
 * Orientation arrives through RotationSubscriber, which is registered on the context's bus at the
 * first measure, filters the degree and hands it to setOrientation. setOrientation fixes the
 * target, direction and end time and starts rotateRunnable, which posts itself again, moving
 * presentDegree and calling setRotation until it reaches targetDegree. While a turn runs, newer
 * targets wait in tempTargetDegree and are applied when it ends. onMeasure reads targetDegree to
 * swap width and height for quarter turns, and a RotationChangedListener is told before and after
 * each turn.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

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

import app.shortcut.AltProductUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Wrapper layout of RelativeLayout which can be controlled by Gsensor
 *
 */
public class OrientationRelativeLayout extends RelativeLayout implements Rotatable {
    /**
     * Divisor in the degree-to-time conversion; with the factor 214.28572 used in setOrientation
     * and rotateRunnable, a turn moves at about 0.214 degrees per millisecond.
     */
    private static final float ANIMATION_TIME = 1000.0f;
    private static final int ANIMATION_TIME_DEGREE = 1000;
    private static final int CIRCLE_DEGREE = 360;
    /**
     * Half turn, used both for picking the shorter arc and for the quarter-turn test in onMeasure.
     */
    private static final int CIRCLE_DEGREE_HALF = 180;
    private static final String TAG = OrientationRelativeLayout.class.getSimpleName();
    /**
     * Target degree of the rotation
     */
    protected int targetDegree = 0;
    /**
     * Sensor degree change listener
     */
    private RotationChangedListener rotationChangedListener;
    /**
     * Latest sensor orientation
     */
    private int sensorOrientation = 0;
    /**
     * Present degree has been shown on the screen
     */
    private int presentDegree = 0;
    /**
     * presentDegree as it was when the current turn started; rotateRunnable adds the eased delta
     * to it.
     */
    private int startDegree = 0;
    private Interpolator interpolator;
    /**
     * Newest degree requested while a turn is running, or -1 when none is waiting; each
     * setOrientation call resets it, so only the latest request is kept.
     */
    private int tempTargetDegree = -1;
    /**
     * Direction of the current turn, true when the signed shortest difference is zero or positive.
     */
    private boolean isClockwise = false;
    /**
     * Start and end of the current turn in animation-clock milliseconds; once the current time is
     * not before the end, rotateRunnable jumps straight to the target.
     */
    private long animationStartTime = 0;
    private long animationEndTime = 0;
    /**
     * True from the moment setOrientation starts a turn until rotateRunnable finds presentDegree
     * equal to targetDegree; while true, new requests are held instead of starting a turn.
     */
    private boolean isStartRotateRunnable;
    private Bus bus = null;
    private boolean isFullScreenRotate = false;
    /**
     * Set when rotationSubscriber is registered in onMeasure and cleared on detach, so each attach
     * registers once.
     */
    private boolean isHasBusRegister = false;
    /**
     * Last navigation bar visibility from the bus event, passed to the padding update in
     * full-screen mode.
     */
    private int navigationbarInvisible = View.INVISIBLE;
    /**
     * When true, setOrientation turns any non-zero degree into 0 and adds bottom padding equal to
     * the navigation bar height.
     */
    private boolean isSensorOrientationDisable = false;

    /**
     * @param context Android context
     */
    public OrientationRelativeLayout(Context context) {
        // Delegates to the two-argument constructor, which already sets the interpolator and looks
        // up the bus; the repeated initTheBus call changes nothing, since bus is then set or the
        // context supplies none.
        this(context, null);
        initTheBus();
    }

    /**
     * @param context Android context
     * @param attrs   context attributeSet
     */
    public OrientationRelativeLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
        // Eases the time fraction in rotateRunnable; the three-argument constructor uses the same
        // curve.
        interpolator = DevkitUiUtil.getInterpolator(R.interpolator.cubic_ease_both_v2);
    }

    /**
     * @param context  Android context
     * @param attrs    context attributeSet
     * @param defStyle context style
     */
    public OrientationRelativeLayout(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTheBus();
        interpolator = DevkitUiUtil.getInterpolator(R.interpolator.cubic_ease_both_v2);
    }

    /**
     * Only a context that is a BusController supplies a bus; otherwise bus stays null and
     * onMeasure does not register.
     */
    private void initTheBus() {
        Context context = getContext();
        if (bus == null && context instanceof BusController) {
            bus = ((BusController) context).getBus();
        }
    }

    /**
     * @return the real degree of view present.
     */
    public int getRealOrientation() {
        // During a turn this is the interpolated angle, not the target.
        return this.presentDegree;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and clearing the flag lets the next onMeasure after a reattach push the
        // current orientation and register again.
        if (isHasBusRegister) {
            bus.unregister(rotationSubscriber);
            isHasBusRegister = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 90 or 270 the content is measured with the specs swapped, so it fits once rotated.
        if (this.targetDegree % CIRCLE_DEGREE_HALF != 0) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // The view turns about its centre, so it is shifted by half the size difference to
            // line up with its unswapped bounds; e.g. measured 400 wide and 200 high gives a shift
            // of 100, translationY 100 and translationX -100 in left-to-right layouts.
            int defaultShift = (int) ((getMeasuredWidth() - getMeasuredHeight()) * 0.5f);
            setTranslationY(defaultShift);
            setTranslationX(DevkitUiUtil.isLayoutDirectionRtl(getContext()) ? defaultShift : -defaultShift);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setTranslationY(0.0f);
            setTranslationX(0.0f);
        }
        // Before registering, the subscriber is fed the current orientation from RotationUtil so
        // the view starts at the right angle; the event's register flag decides whether that first
        // turn animates.
        if (!isHasBusRegister && bus != null) {
            rotationSubscriber.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(rotationSubscriber);
            isHasBusRegister = true;
        }
    }

    /**
     * force change ui direction.
     *
     * @param orientationChanged degree to change
     */
    public void setForceRotation(int orientationChanged) {
        // Passing true as the register flag makes this turn unanimated.
        rotationSubscriber.changeOrientation(orientationChanged, true);
    }

    /**
     * @param isFullScreenRotate rotate in fullscreen or not;
     */
    public void setIsFullscreenRotate(boolean isFullScreenRotate) {
        this.isFullScreenRotate = isFullScreenRotate;
        // Padding is refreshed only when full-screen mode is switched on; switching it off leaves
        // the current padding.
        if (isFullScreenRotate) {
            UiUtil.updatePaddingOnNavigationbarVisibilityChanged(this, navigationbarInvisible,
                    LandscapeUtil.getUiRotateDegreeToPost(sensorOrientation));
        }
    }

    @Override
    public void setOrientation(int degree, boolean isAnimated) {
        // -1 means no orientation and is ignored, as the subscriber also does.
        if (degree == -1) {
            return;
        }
        int navigationBarHeight = AppUtil.getNavigationBarHeight(getContext());
        if (isSensorOrientationDisable && degree != 0) {
            setPadding(0, 0, 0, navigationBarHeight);
            degree = 0;
        }
        int targetDegreeMod;
        // Normalises into 0..359; e.g. -90 gives -90 % 360 + 360 = 270, and 450 gives 90.
        targetDegreeMod = (degree >= 0) ? degree % CIRCLE_DEGREE : degree % CIRCLE_DEGREE + CIRCLE_DEGREE;
        Log.debug(TAG, "setOrientation degree= " + targetDegreeMod);
        // Cleared first, so among requests made during a running turn only the newest is kept for
        // rotateRunnable to apply.
        tempTargetDegree = -1;
        if (isStartRotateRunnable) {
            tempTargetDegree = targetDegreeMod;
            return;
        }
        if (targetDegreeMod == this.targetDegree) {
            return;
        }
        // On the folded Alta product quarter turns are dropped and 0 becomes 180.
        if (AltProductUtil.isAltaFolded() && (targetDegreeMod == 90 || targetDegreeMod == 270)) {
            return;
        }
        if (AltProductUtil.isAltaFolded() && targetDegreeMod == 0) {
            targetDegreeMod = 180;
        }
        this.targetDegree = targetDegreeMod;
        this.startDegree = this.presentDegree;
        this.animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Picks the shorter arc: e.g. present 0 and target 270 gives 270, then -90, so isClockwise
        // is false and presentDegree counts down 0, 359 ... 270; a difference of exactly 180 stays
        // positive.
        int degreeDiff = this.targetDegree - this.presentDegree;
        degreeDiff = (degreeDiff < 0) ? degreeDiff + CIRCLE_DEGREE : degreeDiff;
        degreeDiff = (degreeDiff > CIRCLE_DEGREE_HALF) ? degreeDiff - CIRCLE_DEGREE : degreeDiff;
        // The listener hears the normalised target before any step of the turn.
        if (rotationChangedListener != null) {
            rotationChangedListener.onBeforeRotationChanged(targetDegreeMod);
        }
        this.isClockwise = (degreeDiff >= 0);
        this.isStartRotateRunnable = true;
        // Animates only when asked to and the view is shown; the duration grows with the arc, e.g.
        // 90 degrees gives 90 * 1000 / 214.28572 = 420 ms and 180 gives 840 ms.
        if (isAnimated && UiUtil.isViewShown(this)) {
            this.animationEndTime = this.animationStartTime
                    + (long) (Math.abs(degreeDiff) * ANIMATION_TIME / 214.28572F);
            post(rotateRunnable);
        } else {
            // Unanimated turns set animationEndTime to 0, so the runnable's steps jump to the
            // target instead of interpolating.
            HandlerThreadUtil.runOnMainThread(rotateRunnable);
            this.animationEndTime = 0;
        }
    }

    /**
     * @param rotationChangedListener sensor degree changed listener.
     */
    public void setRotationChangedListener(RotationChangedListener rotationChangedListener) {
        this.rotationChangedListener = rotationChangedListener;
    }

    /**
     * @param sensorOrientationDisable disable rotation gsensor for some special cases, such as some touch
     *                                 ui elements, need show in horizontal position no matter if the phone
     *                                 is in horizontal position or vertical position.
     */
    public void setSensorOrientationDisable(boolean sensorOrientationDisable) {
        this.isSensorOrientationDisable = sensorOrientationDisable;
    }

    /**
     * Turns bus events for orientation and navigation bar visibility into setOrientation calls and
     * padding updates on the outer layout.
     */
    public class RotationSubscriber {
        @Subscribe(sticky = false)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (event.getOrientationChanged() == -1) {
                return;
            }
            // Events raised by the registration itself are applied without animation.
            changeOrientation(event.getOrientationChanged(), event.isProducedByRegisterCall());
        }

        protected void changeOrientation(int orientationChanged, boolean isProducedByRegisterCall) {
            // An orientation not valid for a full page is replaced by the degree derived from the
            // last valid sensor orientation, so such events re-apply the previous angle; valid
            // ones update sensorOrientation.
            if (!UiUtil.isValidRotateDegreeForFullPage(getContext(), orientationChanged)) {
                orientationChanged = LandscapeUtil.getUiRotateDegreeToPost(sensorOrientation);
            } else {
                sensorOrientation = LandscapeUtil.getGsensorOrientation(orientationChanged);
            }
            if (isFullScreenRotate) {
                UiUtil.updatePaddingOnNavigationbarVisibilityChanged(OrientationRelativeLayout.this,
                        navigationbarInvisible, orientationChanged);
            }
            Log.debug(TAG, "setOrientation " + orientationChanged);
            // The ALT_FOLD UI type pins the layout at 0.
            OrientationRelativeLayout.this.setOrientation(
                    (ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD) ? 0 : orientationChanged,
                    !isProducedByRegisterCall);
            // Only on the listed products is the margin adjusted after each orientation change.
            if (CustomConfigurationUtil.isMarxProduct() || CustomConfigurationUtil.isMarxRProduct()
                    || CustomConfigurationUtil.isMRRProduct()) {
                setSettingMenuTopMargin();
            }

        }

        /**
         * When sensorOrientation is the landscape value for the layout direction (0 for
         * right-to-left, 270 = 360 * 3 / 4 for left-to-right), the panel dimension goes into the
         * top margin in right-to-left layouts and into the right margin otherwise; in any other
         * orientation the right margin becomes 0 and the top margin is kept. Only LinearLayout
         * parameters are touched.
         */
        private void setSettingMenuTopMargin() {
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams paramsLinearLayout = (LinearLayout.LayoutParams) getLayoutParams();
                boolean isRtl = DevkitUiUtil.isLayoutDirectionRtl(getContext());
                boolean isSensorOrientationLandScape = sensorOrientation == (isRtl ? 0 : CIRCLE_DEGREE * 3 / 4);
                if (isSensorOrientationLandScape) {
                    if (isRtl) {
                        paramsLinearLayout.setMargins(paramsLinearLayout.leftMargin,
                                AppUtil.getDimensionPixelSize(R.dimen.device_specific_camera_panel_top_padding),
                                paramsLinearLayout.rightMargin, paramsLinearLayout.bottomMargin);
                    } else {
                        paramsLinearLayout.setMargins(paramsLinearLayout.leftMargin, paramsLinearLayout.topMargin,
                                AppUtil.getDimensionPixelSize(R.dimen.device_specific_camera_panel_top_padding),
                                paramsLinearLayout.bottomMargin);
                    }
                } else {
                    paramsLinearLayout.setMargins(paramsLinearLayout.leftMargin, paramsLinearLayout.topMargin, 0,
                            paramsLinearLayout.bottomMargin);
                }
                // Setting the params back is what applies the new margins in the next layout pass.
                setLayoutParams(paramsLinearLayout);
            }
        }

        @Subscribe(sticky = true)
        public void onNavigationBarVisibilityChanged(@NonNull GlobalChangeEvent.NavigationBarVisibilityChanged event) {
            // Stored so that later padding updates from setIsFullscreenRotate and
            // changeOrientation use the latest visibility.
            navigationbarInvisible = event.getVisibility();
            if (isFullScreenRotate) {
                int degree = LandscapeUtil.getUiRotateDegreeToPost(sensorOrientation);
                UiUtil.updatePaddingOnNavigationbarVisibilityChanged(OrientationRelativeLayout.this,
                        navigationbarInvisible, degree);
            }
        }
    }

    /**
     * One instance, so the same object is registered and unregistered.
     */
    private RotationSubscriber rotationSubscriber = new RotationSubscriber();

    /**
     * Each run either finishes the turn or moves one step and posts itself again, so it repeats on
     * the view's message queue until presentDegree reaches targetDegree.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            int newDegree;
            if (presentDegree == targetDegree) { // animation complete
                // The flag is cleared before applying a waiting target, so that setOrientation
                // call starts a new animated turn instead of being held again.
                isStartRotateRunnable = false;
                if (tempTargetDegree != -1 && tempTargetDegree != presentDegree) {
                    setOrientation(tempTargetDegree, true);
                }
                if (rotationChangedListener != null) {
                    rotationChangedListener.onAfterRotationChanged(presentDegree);
                }
                return;
            }
            long curTime = AnimationUtils.currentAnimationTimeMillis();
            if (curTime < animationEndTime) { // in the ongoing animation state
                long animationSofar = curTime - animationStartTime;
                float animationTotalDuration = (float) (animationEndTime - animationStartTime);
                // The eased fraction of time is turned back into milliseconds and then into
                // degrees at the same rate used for the duration; e.g. a 420 ms turn at half
                // progress gives 210 ms, and 210 * 214.28572 / 1000 = 45 degrees.
                float progress = interpolator.getInterpolation(1.0F * animationSofar / animationTotalDuration);
                float elapsed = progress * animationTotalDuration;
                int deltaDegrees = (int) ((isClockwise ? elapsed : -elapsed) * 214.28572F / ANIMATION_TIME);
                newDegree = startDegree + deltaDegrees;
                // Same 0..359 normalisation as in setOrientation, needed because counting down
                // from 0 goes negative.
                newDegree = (newDegree >= 0) ? newDegree % CIRCLE_DEGREE : newDegree % CIRCLE_DEGREE + CIRCLE_DEGREE;
            } else {
                newDegree = targetDegree;
            }
            presentDegree = newDegree;
            // Negated because View.setRotation turns clockwise for positive values.
            OrientationRelativeLayout.this.setRotation(-presentDegree);
            OrientationRelativeLayout.this.requestLayout();
            post(this);
        }
    };

    /**
     * sensor degree changed listener
     */
    public interface RotationChangedListener {
        /**
         * sensor degree changed ready to start.
         *
         * @param targetDegree target degree will change to.
         */
        void onBeforeRotationChanged(int targetDegree);

        /**
         * sensor degree changed done.
         *
         * @param targetDegree target degree finally changed to.
         */
        void onAfterRotationChanged(int targetDegree);
    }
}
