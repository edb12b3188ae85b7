/*
 * Draws the camera's focus frame, an optional separate metering point, and an
 * exposure-compensation ball that slides along a line beside the frame; in light painting mode it
 * also draws a lock icon. Focus callbacks post to the UI thread and drive a small state machine in
 * mState: idle 0, focusing 1, result shown 2, and back to 0 through Disappear. Each step picks a
 * drawable and starts an AnimatorSet whose update listener invalidates the view, while onDraw
 * reads the animated scale and alpha fields. A PreviewTouchEventDelegate turns drags of the ball
 * or its line into mBallMovingDistance, which is mapped to an exposure-compensation index and
 * posted to the device. Long press separates metering from focus, moves reposition either point
 * through a Listener, and taps, back, capture stop and several parameter changes bring the two
 * back together.
 */
package com.huawei.camera.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PreviewTouchEventProcessor;
import com.huawei.camera.controller.PreviewTouchEventProcessor.PreviewTouchEventDelegate;
import com.huawei.camera.controller.gesture.GestureRecognizer;
import com.huawei.camera.controller.gesture.OnLongPressListener;
import com.huawei.camera.controller.gesture.OnMoveListener;
import com.huawei.camera.controller.gesture.OnSingleTapUpListener;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.HdrMode;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.capture.slowmotion.SlowMotionMode;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaMode;
import com.huawei.camera.model.capture.timelapse.TimeLapseMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.AutoExposureLockParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.ExposureBallShowParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.ApertureBallShowParameter;
import com.huawei.camera.model.parameter.menu.AutoFocusMoveShowParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.FocusModeParameter;
import com.huawei.camera.model.parameter.menu.LightAdjustParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.MeteringSeparateParameter;
import com.huawei.camera.model.parameter.menu.MeteringSeparateStateParameter;
import com.huawei.camera.model.parameter.menu.TouchAutoFocusShowParameter;
import com.huawei.camera.model.parameter.menu.TouchSnapshotParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.control.Switcher;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.ui.menu.Menu;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AutoFocusIndicator extends View implements OnLongPressListener, OnMoveListener,
        CaptureEventListener, UiElement, FocusMeteringIndicator {

    private static final String TAG = "CAMERA3_" + AutoFocusIndicator.class.getSimpleName();

    /**
     * Animated values read by onDraw: the scale grows or shrinks the frame through getBounds (1
     * means intrinsic size), and each alpha, in the range 0 to 1, is multiplied by 255 to give a
     * drawable alpha.
     */
    private float mFocusScale = 1f;
    private float mFocusAlpha = 1f;
    private float mFocusingAlpha = 0f;

    private final Drawable mFocusingDrawable;
    private final Drawable mFocusedDrawable;
    private final Drawable mFocusFailedDrawable;
    private final Drawable mMeteringDrawable;
    private final Drawable mLightBallDrawable;
    /**
     * Frame drawable currently painted (focusing, focused or failed). When it is null, onDraw
     * skips the frame, value text, ball, line and lock, and draws only the metering point if that
     * is separate.
     */
    private Drawable mFocusDrawble;
    /**
     * Non-null means the exposure ball, its value text and its line are shown. It is set to
     * mLightBallDrawable by showExposureBall or by FocusParameter "auto", and cleared by Disappear
     * and by separating metering.
     */
    private Drawable mLightBallOperationDrawable;
    /**
     * Side of the square focus frame, taken from the focused drawable's intrinsic width; getBounds
     * uses it for both width and height.
     */
    private final int mFocusAreaWidth;

    /**
     * The set that is playing now. It is reassigned before each start so that cancelFocusAnimation
     * and _showFail stop the right one.
     */
    private AnimatorSet mFocusAnimation;
    private final AnimatorSet mFocusingAnimation;
    private final AnimatorSet mTouchFocusedAnimation;
    private final AnimatorSet mAutoFocusedAnimation;
    private final AnimatorSet mFocusFailedAnimation;
    private final AnimatorSet mFocusMeteringAnimation;
    private AnimatorSet mExposureReshowAnimation;
    private AnimatorSet mExposureValueShowAnimation;

    /**
     * Animates moveForClickDelta from 0 to 1 so that a tap on the line glides the ball to the
     * tapped spot instead of jumping there.
     */
    private AnimatorSet mBallSmoothAnimation;

    /**
     * Volatile because setBlockDraw is reached from capture callbacks that may run off the UI
     * thread. While it is true, onDraw paints nothing and the _show methods leave mState
     * unchanged.
     */
    private volatile boolean mBlocked;
    /** 0: idle, 1: focusing, 2: focus result shown. */
    private int mState;

    private Drawable mLockedDrawable;
    private Drawable mUnLockDrawable;

    /**
     * Shared by every end listener and by _clear, so that every path back to idle resets mState
     * the same way.
     */
    private Runnable mDisappear = new Disappear();

    /**
     * Screen point where the ball distance is zero, which is one end of the ball line. Touch
     * positions on the line are measured from it; it is built lazily and refreshed on focus
     * success and orientation changes.
     */
    private FloatPoint mReferenceZeroPoint;

    /** Gap between the focus frame and the exposure ball. */
    private int DISTANCE = 0;
    /** Extra touch margin around the exposure ball across the ball line. */
    private int BALL_SHOW_DISTANCE = 0;
    /** The total length of the ball line. */
    private int mTotalLength = 0;
    /** Parallel axis small value of response area module. */
    private int BALL_LINE_RESPONSE_AREA_SMALL = 0;
    /** Vertical axis large value of response area module. */
    private int BALL_LINE_RESPONSE_AREA_LARGE = 0;

    /**
     * True when the last showStart carried a touch point. Only touch focus may show the exposure
     * ball.
     */
    private boolean mIsTouch = false;

    /**
     * True while metering is separate from focus. mIsMeteringMove then says whether the current
     * drag moves the metering point (true) or the focus frame (false).
     */
    private boolean mIsMeteringSeparate = false;
    private boolean mIsMeteringMove = true;
    /**
     * -1 means "no explicit position": getBounds, getLockRect and getExposureBallRect substitute
     * the view centre for it.
     */
    private int mFocusX = -1;
    private int mFocusY = -1;
    private int mMeteringX = -1;
    private int mMeteringY = -1;
    /**
     * While true, onDraw overlays mFocusingDrawable at mFocusingAlpha on top of the result frame
     * during the result animation.
     */
    private boolean mIsFocusResultShow = false;
    private Context mContext;
    private CameraContext mCameraContext;
    private MeteringSeparateStateParameter mMeteringSeparateStateParameter;
    private GestureRecognizer mGestureDetector;
    /**
     * Holds its own copy made with MotionEvent.obtain, so later recycling of the caller's event
     * does not change it.
     */
    private MotionEvent mIgnoreCancelMotionEvent;

    /**
     * Screen rectangles of other controls, where long presses and metering or focus moves are
     * refused. It is rebuilt on each long press and may hold nulls for views that are not found,
     * which isInside treats as containing nothing.
     */
    private List<Rect> mMutualRectSet = new ArrayList<Rect>();
    private Listener mListener;

    private Point mLastMovePoint = new Point();
    /**
     * mCurrentDownEvent is the copy the 15 px move threshold is measured from. mCurrentMoveEvent
     * is the previous event, used for incremental drags that start away from the ball.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mCurrentMoveEvent;
    /**
     * Set once a drag that began outside the ball and its line starts moving the ball. It stops
     * the focused and reshow end listeners from hiding the frame while such a drag is still
     * running.
     */
    private boolean mIsBallOperatingOutOfHotArea = false;

    /**
     * Records that this view called lockFocus for the exposure ball, so unlockFocus is called
     * exactly once on the paths that clear it.
     */
    private boolean mFocusHasBeenLocked = false;

    private float mValueShowAlpha = 0f;
    /**
     * Ball offset along the line from the zero end, kept in [0, mTotalLength] and mapped linearly
     * onto the supported exposure-compensation indices. It is float but is set to truncated ints
     * in several places.
     */
    private float mBallMovingDistance = 0;

    /**
     * Fraction from 0 to 1 driven by mBallSmoothAnimation. mBallSmoothStartDistance and
     * mBallSmoothDistanceDelta define the glide it interpolates.
     */
    private float mMoveForClickDelta = 0;

    private float mBallSmoothStartDistance;
    private float mBallSmoothDistanceDelta;

    /**
     * Added to every ValueAnimator inside the sets. The animators only change fields, so without
     * this invalidate the view would not repaint between frames.
     */
    ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    /**
     * Linear interpolation of the glide, truncated to int. For example, start 20, delta 40 and
     * offset 0.5 give 20 + 20 = 40.
     */
    public void setMoveForClickDelta(float offSet) {
        mMoveForClickDelta = offSet;
        mBallMovingDistance = (int) (mBallSmoothStartDistance + mBallSmoothDistanceDelta * offSet);
    }

    public float getMoveForClickDelta() {
        return mMoveForClickDelta;
    }

    /**
     * Alpha of the exposure value text: 0 hides it, and 1 is set when a drag begins.
     */
    public void setValueShowAlpha(float offSet) {
        mValueShowAlpha = offSet;
    }

    public float getValueShowAlpha() {
        return mValueShowAlpha;
    }

    public void setFocusScale(float scale) {
        mFocusScale = scale;
    }

    public void setFocusAlpha(float alpha) {
        mFocusAlpha = alpha;
    }

    public void setFocusingAlpha(float alpha) {
        mFocusingAlpha = alpha;
    }

    /**
     * The context must be a CameraActivity because the constructor casts it immediately. Drawables
     * and every AnimatorSet must exist before initAnimation, which dereferences them all.
     */
    public AutoFocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCameraContext = ((CameraActivity) mContext).getCameraContext();
        mMeteringSeparateStateParameter = mCameraContext
                .getParameter(MeteringSeparateStateParameter.class);
        mFocusingDrawable = getResources().getDrawable(R.drawable.focus_progress_bg);
        mFocusedDrawable = getResources().getDrawable(R.drawable.focus_focused_bg);
        mFocusFailedDrawable = getResources().getDrawable(R.drawable.focus_failed_bg);
        mMeteringDrawable = getResources().getDrawable(R.drawable.metering_center_point_navigation);
        mLightBallDrawable = getResources().getDrawable(R.drawable.light_adjust_rotate_navigation);
        // Frame size comes from the focused drawable, so the focusing and failed drawables are
        // stretched to the same square.
        mFocusAreaWidth = mFocusedDrawable.getIntrinsicWidth();
        mUnLockDrawable = getResources().getDrawable(R.drawable.ic_exposure_unlock);
        mLockedDrawable = getResources().getDrawable(R.drawable.ic_exposure_lock);

        AnimatorSet focusingSpring = AppUtil
                .getAnimatorSetWithInterpolate(R.animator.focus_on_spring,
                        R.interpolator.focus_on_spring_interpolator);
        AnimatorSet focusingAlpha = AppUtil
                .getAnimatorSetWithInterpolate(R.animator.focus_on_alpha,
                        R.interpolator.focus_on_alpha_interpolator);
        // Spring then alpha play one after the other. initFocusingAnimation registers the update
        // listener recursively on both children.
        mFocusingAnimation = new AnimatorSet();
        mFocusingAnimation.playSequentially(focusingSpring, focusingAlpha);

        mTouchFocusedAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.touch_focused_animation, R.interpolator.focus_on_alpha_interpolator);
        mAutoFocusedAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.auto_focused_animation, R.interpolator.focus_on_alpha_interpolator);
        mFocusFailedAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.focus_failed_animation, R.interpolator.focus_on_alpha_interpolator);
        mFocusMeteringAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.metering_focus_animation, R.interpolator.focus_on_alpha_interpolator);

        // Pixel dimensions for ball placement and hit testing: the gap to the frame, the margin
        // across the ball, the margin along the line, the half width across the line, and the full
        // line length.
        DISTANCE = AppUtil.getDimensionPixelSize(R.dimen.ball_line_distance);
        BALL_SHOW_DISTANCE = AppUtil.getDimensionPixelSize(R.dimen.ball_show_distance);
        BALL_LINE_RESPONSE_AREA_SMALL = AppUtil.getDimensionPixelSize(R.dimen.ball_response_long);
        BALL_LINE_RESPONSE_AREA_LARGE = AppUtil.getDimensionPixelSize(R.dimen.ball_line_short_half);
        mTotalLength = AppUtil.getDimensionPixelSize(R.dimen.ball_line_total);

        mExposureReshowAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.exposure_reshow_animation, R.interpolator.focus_on_alpha_interpolator);
        // Inflated without the interpolator helper, so it uses whatever the XML defines.
        mExposureValueShowAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.auto_exposure_value_animation);

        mBallSmoothAnimation = AppUtil.getAnimatorSetWithInterpolate(
                R.animator.exposure_ball_smooth_move, R.interpolator.focus_on_spring_interpolator);

        // Must follow all the assignments above; the init methods attach listeners and targets to
        // each set.
        initAnimation();

        ((CameraListener) mCameraContext).addCaptureEventListener(this);

        // Used only in the light painting path of onTouch, where single taps toggle the lock. No
        // other gesture listener is set on it.
        mGestureDetector = new GestureRecognizer(mContext);
        mGestureDetector.setOnSingleTapUpListener(mOnSingleTapUpListener);
    }

    /**
     * Wires listeners for all eight sets, including the two that are nested inside methods with
     * other names.
     */
    private void initAnimation() {
        initFocusingAnimation();
        initFocusedAnimation();
        initFocuedFailed();
        initReshowFoucsAnimation();

        initExposureValueShowAnimation();
        initExposureBallMovingAnimation();
    }

    /**
     * When the glide finishes or is cancelled, the final distance is committed as the exposure
     * value, then the frame fades and the value text is shown.
     */
    private void initExposureBallMovingAnimation() {
        registerAnimatorListenr(mBallSmoothAnimation);
        mBallSmoothAnimation.setTarget(this);
        mBallSmoothAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mExposureReshowAnimation != null) {
                    setExposureComposationPara();
                    mExposureReshowAnimation.start();
                    mExposureValueShowAnimation.start();
                }
            }
        });
    }

    /**
     * The value text is hidden when this set ends. On Android, cancel also delivers
     * onAnimationEnd, so a cancelled show hides it too.
     */
    private void initExposureValueShowAnimation() {
        registerAnimatorListenr(mExposureValueShowAnimation);
        mExposureValueShowAnimation.setTarget(this);
        mExposureValueShowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setValueShowAlpha(0f);
            }
        });
    }

    /**
     * A failed result hides the indicator when its animation ends. The metering variant instead
     * restores full alpha and scale, so the frame stays visible while metering is separate.
     */
    private void initFocuedFailed() {
        registerAnimatorListenr(mFocusFailedAnimation);
        mFocusFailedAnimation.setTarget(this);
        mFocusFailedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDisappear.run();
            }
        });
        registerAnimatorListenr(mFocusMeteringAnimation);
        mFocusMeteringAnimation.setTarget(this);
        mFocusMeteringAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setFocusAlpha(1f);
                setFocusScale(1f);
            }
        });
    }

    /**
     * After touch focus: in light painting the frame visibility follows the lock icon. Otherwise,
     * unless the user is working the ball, the indicator disappears and any focus lock taken for
     * the ball is released.
     */
    private void initFocusedAnimation() {
        registerAnimatorListenr(mTouchFocusedAnimation);
        mTouchFocusedAnimation.setTarget(this);
        mTouchFocusedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLightPaintingMode()) {
                    setFocusAlphaAccordingLockedState();
                } else {
                    if (!(mBallHasBeenTouched || mBallLineHasBeenTouched)
                            && !mIsBallOperatingOutOfHotArea) {
                        mDisappear.run();
                        if (mFocusHasBeenLocked) {
                            ((CameraActivity) getContext()).getCameraContext().unlockFocus();
                            mFocusHasBeenLocked = false;
                        }
                    }
                }
            }
        });
        // Continuous or auto focus results always disappear when their animation ends.
        registerAnimatorListenr(mAutoFocusedAnimation);
        mAutoFocusedAnimation.setTarget(this);
        mAutoFocusedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDisappear.run();
            }
        });
    }

    /**
     * A cancelled focusing spring would leave the frame shrunk or faded, so full alpha and scale
     * are restored.
     */
    private void initFocusingAnimation() {
        registerAnimatorListenr(mFocusingAnimation);
        mFocusingAnimation.setTarget(this);
        mFocusingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setFocusAlpha(1f);
                setFocusScale(1f);
            }
        });
    }

    /**
     * End of the fade after an exposure change. Unless a ball gesture is still active, auto
     * exposure is locked at the chosen value, the focus lock is released and the indicator
     * disappears.
     */
    private void initReshowFoucsAnimation() {
        registerAnimatorListenr(mExposureReshowAnimation);
        mExposureReshowAnimation.setTarget(this);
        mExposureReshowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLightPaintingMode()) {
                    setFocusAlphaAccordingLockedState();
                } else {
                    setFocusAlpha(1f);
                    if (!(mBallHasBeenTouched || mBallLineHasBeenTouched)
                            && !mIsBallOperatingOutOfHotArea) {
                        setAutoExposureLock(true);
                        if (mFocusHasBeenLocked) {
                            ((CameraActivity) getContext()).getCameraContext().unlockFocus();
                            mFocusHasBeenLocked = false;
                        }
                        mDisappear.run();
                    }
                }
            }
        });
    }

    /**
     * Locked icon keeps the frame fully visible. An unlocked icon hides the frame and drops the
     * icon. With no icon, nothing changes.
     */
    private void setFocusAlphaAccordingLockedState() {
        if (mOperationLockDrawable != null) {
            if (mOperationLockDrawable.equals(mLockedDrawable)) {
                setFocusAlpha(1f);
            } else {
                setFocusAlpha(0f);
                mOperationLockDrawable = null;
            }
        }
    }

    /**
     * Walks nested sets recursively. An AnimatorSet is not a ValueAnimator, so the two checks are
     * independent; ObjectAnimators pass the second one.
     */
    private void registerAnimatorListenr(AnimatorSet set) {
        final List<Animator> animatorList = set.getChildAnimations();
        for (final Animator animator : animatorList) {
            if (animator instanceof AnimatorSet) {
                registerAnimatorListenr((AnimatorSet) animator);
            }
            if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnim = (ValueAnimator) animator;
                valueAnim.addUpdateListener(mUpdateListener);
            }
        }
    }

    /**
     * Accessibility: while the ball is in use, the description carries the current light-adjust
     * value with one decimal (0.666 becomes "0.7") and the view requests focus. Otherwise the
     * description is removed.
     */
    private void updateContentDescription() {
        LightAdjustParameter lightAdj = mCameraContext.getParameter(LightAdjustParameter.class);
        if (mBallHasBeenTouched || mBallLineHasBeenTouched || mBallHasBeenOperated) {
            float value = 0f;
            if (lightAdj != null) {
                value = lightAdj.getCurrentValue();
            }
            this.setContentDescription(String.format(
                    this.getResources().getString(R.string.focus_metering_exposure_content_des),
                    String.format("%.1f", value)));
            this.requestFocus();
            this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        } else {
            this.setContentDescription(null);
        }
    }

    /**
     * Separating metering needs: no ball gesture running, metering not already separate,
     * MeteringSeparateParameter present and not "off", and a press outside other controls. It
     * returns true only when it switches.
     */
    @Override
    public boolean onLongPress(int x, int y) {
        if (!(mBallHasBeenTouched || mBallLineHasBeenTouched)) {
            if (mIsMeteringSeparate
                    || (mCameraContext.getCurrentParameter(MeteringSeparateParameter.class) == null)
                    || "off".equals(mCameraContext.getCurrentParameter(
                            MeteringSeparateParameter.class).get())) {
                return false;
            }
            initializeMutualRectSet();
            if (!isMoveAvailable(x, y)) {
                return false;
            }
            showMeteringSeparate(x, y);
            return true;
        }
        return false;
    }

    /**
     * Rebuilt on each long press because controls may have moved or changed visibility since the
     * last one.
     */
    private void initializeMutualRectSet() {
        mMutualRectSet.clear();
        mMutualRectSet.add(getViewRect(R.id.menu_bar));
        mMutualRectSet.add(getViewRect(R.id.menu_top));
        mMutualRectSet.add(getViewRect(R.id.bottom_view));
        mMutualRectSet.add(getViewRect(R.id.mode_title));
        mMutualRectSet.add(getViewRect(R.id.capture_toolbar));
        mMutualRectSet.add(getViewRect(R.id.setting_panel));
        mMutualRectSet.add(getViewRect(R.id.mode_name));
        mMutualRectSet.add(getViewRect(R.id.shutter_button));
        mMutualRectSet.add(getViewRect(R.id.exposure_seekbar));
        mMutualRectSet.add(getViewRect(R.id.capture_last_photo_thumbnail_view));
        mMutualRectSet.add(getViewRect(R.id.capture_last_photo_mask_view));
        // Adds a band from the shutter's top edge down to the mode switcher's top, covering the
        // gap between them.
        Rect shutterBtnRect = getViewRect(R.id.shutter_button);
        Rect carouselRect = getViewRect(R.id.mode_switcher);
        if (shutterBtnRect != null && carouselRect != null) {
            mMutualRectSet.add(new Rect(shutterBtnRect.left, shutterBtnRect.top,
                    shutterBtnRect.right, carouselRect.top));
        }

        // Adds a strip from the default display height to the full screen pixel height, covering
        // any area below the default display.
        Size defaultSize = ActivityUtil.getDefaultDisplaySize(mCameraContext.getActivity());
        Size screenSize = AppUtil.getScreenPixel();
        mMutualRectSet.add(new Rect(0, defaultSize.mHeight, screenSize.mWidth, screenSize.mHeight));
    }

    /**
     * Returns screen coordinates from getLocationOnScreen, or null when the activity has no such
     * view.
     */
    private Rect getViewRect(int resId) {
        View view = ((Activity) mContext).findViewById(resId);
        Rect rect = null;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
                    + view.getHeight());
        }
        return rect;
    }

    /**
     * False inside any stored rectangle or inside the mode switcher, whether the switcher is found
     * directly or wrapped in a Menu.
     */
    private boolean isMoveAvailable(int x, int y) {
        for (Rect rect : mMutualRectSet) {
            if (isInside(x, y, rect)) {
                return false;
            }
        }
        Switcher switcher = null;
        View obj = getRootView().findViewById(R.id.mode_switcher);
        if (obj instanceof Menu) {
            View view = ((Menu) obj).getView();
            if (view instanceof Switcher) {
                switcher = (Switcher) view;
            }
        } else if (obj instanceof Switcher) {
            switcher = (Switcher) obj;
        }
        if (switcher != null && switcher.isInRect(x, y)) {
            return false;
        }
        return true;
    }

    /**
     * Stores an obtained copy, so the caller may recycle its own event.
     */
    public void setIgnoreCancelMotionEvent(MotionEvent motionEvent) {
        mIgnoreCancelMotionEvent = MotionEvent.obtain(motionEvent);
    }

    public MotionEvent getIgnoreCancelMotionEvent() {
        return mIgnoreCancelMotionEvent;
    }

    /**
     * Only starts a drag in separate mode, hit-testing unscaled frames. When both frames contain
     * the point, the metering point wins. On a hit it claims touch routing with setSuperDelegate
     * under key 3.
     */
    @Override
    public boolean onMoveBegin(int x, int y) {
        if (!mIsMeteringSeparate) {
            return false;
        }
        Rect bounds = getBounds(mFocusX, mFocusY, 1f);
        Rect boundsMetering = getBounds(mMeteringX, mMeteringY, 1f);
        if (isInside(x, y, bounds) || isInside(x, y, boundsMetering)) {
            final PreviewTouchEventDelegate delegate = mPreviewTouchEventDelegate;
            ((CameraActivity) getContext()).setSuperDelegate(delegate, 3);
            mIsMeteringMove = isInside(x, y, boundsMetering);
            return true;
        }
        return false;
    }

    /**
     * Threshold along the ball-line axis only: Y in portrait, X in landscape. With down at y=100,
     * a move to y=114 gives false and y=115 gives true.
     */
    private boolean isMoveEnough(int firstX, int firstY, int secondX, int secondY) {
        final int delta = 15;
        final boolean isPortrait = isScreenPortrait();
        if (isPortrait) {
            if (Math.abs(firstY - secondY) >= delta) {
                return true;
            }
        } else {
            if (Math.abs(firstX - secondX) >= delta) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves into other controls are ignored, so the point stays at the last allowed spot.
     */
    @Override
    public boolean onMove(int x, int y) {
        if (!isMoveAvailable(x, y)) {
            return false;
        }
        if (mIsMeteringMove) {
            setMeteringPos(x, y);
        } else {
            setFocusPos(x, y);
        }
        invalidate();
        return true;
    }

    /**
     * Releases touch routing, then reports the end position. If the finger ended over another
     * control, it reports the last accepted stored position instead.
     */
    @Override
    public void onMoveEnd(int x, int y) {
        ((CameraActivity) getContext()).clearSuperDelegate();
        if (mIsMeteringMove) {
            if (!isMoveAvailable(x, y)) {
                if (mListener != null) {
                    mListener.onMeteringAreaChanged(mMeteringX, mMeteringY);
                }
            } else {
                if (mListener != null) {
                    mListener.onMeteringAreaChanged(x, y);
                }
            }
        } else {
            if (!isMoveAvailable(x, y)) {
                if (mListener != null) {
                    mListener.onFocusAreaChanged(mFocusX, mFocusY);
                }
            } else {
                if (mListener != null) {
                    mListener.onFocusAreaChanged(x, y);
                }
            }
        }
    }

    /**
     * A tap while separate reunifies metering and focus at the tap point.
     */
    @Override
    public void onSingleTapUp(int x, int y) {
        if (mIsMeteringSeparate) {
            showMeteringUnified(x, y);
        }
    }

    /**
     * Registers the touch delegate under key 3, the same key used by
     * unRegisterPreviewTouchEventDelegate in onHide.
     */
    @Override
    public void onShow() {
        ((CameraActivity) getContext()).registerPreviewTouchEventDelegate(mPreviewTouchEventDelegate, 3);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Hides synchronously through _clear rather than posting, and zeroes the ball distance so the
     * next display starts at the line's zero end.
     */
    @Override
    public void onHide() {
        ((CameraActivity) getContext()).unRegisterPreviewTouchEventDelegate(3);
        _clear();
        ((CameraActivity) getContext()).setVisibility(this, View.INVISIBLE);
        mBallMovingDistance = 0;
    }

    /**
     * Each check below is independent and runs in order. Because && binds tighter than ||, the
     * first condition reads: camera switch, or (not separate and AutoFocusMoveShow must not show),
     * or (not separate and focus mode changed).
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean needUpdateDevice) {
        if (parameter instanceof CameraIdParameter || (!mIsMeteringSeparate)
                && (parameter instanceof AutoFocusMoveShowParameter)
                && !((AutoFocusMoveShowParameter) parameter).needShow()
                || (!mIsMeteringSeparate) && (parameter instanceof FocusModeParameter)) {
            clear();
        }
        // ExposureBallShowParameter turning false clears the indicator.
        if ((parameter instanceof ExposureBallShowParameter) && parameter.get() != null
                && !((Boolean) parameter.get()).booleanValue()) {
            clear();
        }

        // An exposure-mode change drops the lock icon and the frame, so onDraw paints neither
        // until the next focus.
        if ((parameter instanceof ExposureModesParameter)
                && ((ExposureModesParameter) parameter).isParameterChanged()) {
            mOperationLockDrawable = null;
            mFocusDrawble = null;
            invalidate();
        }

        // A capture mode switch releases auto exposure lock and resets compensation. In light
        // painting with focus locked, the locked frame is redrawn at once with the default
        // position.
        if (parameter instanceof CaptureModeParameter) {
            setAutoExposureLock(false);
            resetExposure();
            if (isNeedKeepFocusUI()) {
                mLightBallOperationDrawable = null;
                this.setVisibility(View.VISIBLE);
                _showStart(null);
            }
        }
        // Manual focus turned on while focus is locked moves the lock to "manual-locked" and
        // removes the frame and icon.
        if (parameter instanceof ManualFocusParameter) {
            FocusLockedParameter focusLockedParameter = mCameraContext
                    .getParameter(FocusLockedParameter.class);
            if (null != focusLockedParameter) {
                if (("on".equals(parameter.get())) && (focusLockedParameter.isFocusLocked())) {
                    focusLockedParameter.set("manual-locked");
                    mOperationLockDrawable = null;
                    mFocusDrawble = null;
                    invalidate();
                }
            }
        }

        // Orientation flips the line axis, so the zero point is recomputed. A drag in progress is
        // abandoned and any focus lock taken for the ball is released.
        if (parameter instanceof ScreenOrientationParameter) {
            updateReferenceZeroPoint();
            if (mHasMoved) {
                _clear();
                ((CameraActivity) mContext).keepScreenOnAwhile();
                mBallHasBeenTouched = false;
                mBallLineHasBeenTouched = false;
                mIsBallOperatingOutOfHotArea = false;
                mHasMoved = false;
                if (mFocusHasBeenLocked) {
                    ((CameraActivity) getContext()).getCameraContext().unlockFocus();
                    mFocusHasBeenLocked = false;
                }
            }
        }

        // The remaining checks only matter while metering is separate.
        if (!mIsMeteringSeparate) {
            return;
        }
        if (parameter instanceof DisplayOrientationParameter) {
            updateReferenceZeroPoint();
        }
        // UiDisplayEventParameter with value 1 resets to unified metering at the view centre.
        if ((parameter instanceof UiDisplayEventParameter)
                && (Integer) parameter.get() == 1) {
            showMeteringUnified(-1, -1);
        }
        // Turning metering separation off, changing capture mode or preview size, or showing the
        // aperture ball all bring metering and focus back together.
        if ((parameter instanceof MeteringSeparateParameter && parameter.get().equals("off"))
                || parameter instanceof CaptureModeParameter
                || parameter instanceof PreviewSizeParameter
                || (parameter instanceof ApertureBallShowParameter && "on".equals(parameter.get()))) {
            showMeteringUnified(-1, -1);
        }
        // In separate mode, FocusParameter "auto" shows the exposure ball and any other value
        // hides it.
        if (parameter instanceof FocusParameter) {
            if ("auto".equals(parameter.get())) {
                mLightBallOperationDrawable = mLightBallDrawable;
            } else {
                mLightBallOperationDrawable = null;
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public void onCapturePrepare() {
    }

    /**
     * Stops the fade if it is running. Its end listener still runs on cancel and may lock auto
     * exposure.
     */
    @Override
    public void onCaptureStart() {
        if ((mExposureReshowAnimation != null) && mExposureReshowAnimation.isRunning()) {
            mExposureReshowAnimation.cancel();
        }
    }

    /**
     * Drawing stays blocked until onCaptureFinished. This callback may arrive off the UI thread,
     * so reunifying is done directly on the main thread or posted with runOnUiThread.
     */
    @Override
    public void onCaptureStop() {
        setBlockDraw(true);
        clear();
        if (mIsMeteringSeparate) {
            CameraReporter.reportFocusMeterSeparateWhenCapture();
            if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
                showMeteringUnified(-1, -1);
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showMeteringUnified(-1, -1);
                    }
                });
            }
        }
    }

    @Override
    public void onCaptureFinished() {
        setBlockDraw(false);
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onFakeDataReport(int currentProgress, int totalProgress) {
    }

    /**
     * Each cancel helper checks isRunning first. On Android, cancel delivers onAnimationEnd, so
     * cancelling can fire Disappear or, for the glide set, commit the exposure and start the
     * reshow and value sets.
     */
    private void cancelFocusAnimation() {
        if ((mFocusAnimation != null) && mFocusAnimation.isRunning()) {
            mFocusAnimation.cancel();
        }
    }

    private void cancelReshowFocusAnimation() {
        if ((mExposureReshowAnimation != null) && mExposureReshowAnimation.isRunning()) {
            mExposureReshowAnimation.cancel();
        }
    }

    private void cancelValueShowAnimation() {
        if ((mExposureValueShowAnimation != null) && mExposureValueShowAnimation.isRunning()) {
            mExposureValueShowAnimation.cancel();
        }
    }

    private void cancelMovingAnimation() {
        if ((mBallSmoothAnimation != null) && mBallSmoothAnimation.isRunning()) {
            mBallSmoothAnimation.cancel();
        }
    }

    /**
     * Ignored while focusing. The listener can veto the split by returning false. Both the focus
     * frame and the metering point start at the press location.
     */
    private void showMeteringSeparate(int x, int y) {
        if (mState == 1) {
            return;
        }
        if ((mListener != null) && !mListener.onMeteringSeparate(x, y)) {
            return;
        }
        mIsMeteringSeparate = true;
        mLightBallOperationDrawable = null;
        mMeteringSeparateStateParameter.set("on");
        mCameraContext.setParameter(mMeteringSeparateStateParameter, true);
        setFocusPos(x, y);
        mFocusDrawble = mFocusingDrawable;
        setMeteringPos(mFocusX, mFocusY);
        invalidate();
    }

    /**
     * The frame is kept if focus is still running. Passing -1, -1 recentres it. The state
     * parameter is written back before the listener hears of the change.
     */
    private void showMeteringUnified(int x, int y) {
        if (mState != 1) {
            mFocusDrawble = null;
            setFocusPos(x, y);
        }
        mMeteringSeparateStateParameter.set("off");
        mCameraContext.setParameter(mMeteringSeparateStateParameter, true);
        mIsMeteringSeparate = false;
        invalidate();
        if (mListener != null) {
            mListener.onMeteringUnified(x, y);
        }
    }

    @Override
    public int getSize() {
        return mFocusAreaWidth;
    }

    /**
     * Values strictly between -0.1 and 0.1 become 0, so tiny values do not print as "-0.0".
     * "##0.0" gives one decimal, for example 1.33 becomes "1.3".
     */
    private String getExposureText() {
        LightAdjustParameter lightAdj = mCameraContext.getParameter(LightAdjustParameter.class);
        float text = lightAdj.getCurrentValue();
        if ((text < 0.1) && (text > -0.1)) {
            text = 0;
        }
        final String format = "##0.0";
        return new DecimalFormat(format).format(text);
    }

    /**
     * Draws the value centred in the frame, faded by mValueShowAlpha. In landscape the canvas is
     * rotated by 360 minus the orientation around the frame centre (90 gives 270 degrees) and
     * rotated back afterwards.
     */
    private void drawExposureValue(Canvas canvas) {
        if (mLightBallOperationDrawable == null) {
            return;
        }
        Rect focusOldBound = initFocusBounds(mFocusScale);
        Paint exposureTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int textColor = AppUtil.getColor(R.color.white);
        final String exposureValue = getExposureText();
        exposureTextPaint.setColor(textColor);
        exposureTextPaint.setTextSize(mContext.getResources().getDimension(
                R.dimen.exposure_text_size));
        exposureTextPaint.setAlpha((int) (255 * mValueShowAlpha));
        exposureTextPaint.setStyle(Paint.Style.FILL);
        exposureTextPaint.setStrokeWidth(1);
        exposureTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = exposureTextPaint.getFontMetrics();
        // Centres the text box vertically inside the frame, then lifts the baseline 5 px.
        int baseline = (int) (focusOldBound.top
                + (focusOldBound.bottom - focusOldBound.top - fontMetrics.bottom + fontMetrics.top)
                / 2.0 - fontMetrics.top - 5.0);
        int centerX = focusOldBound.centerX();
        if (isScreenPortrait()) {
            canvas.drawText(exposureValue, centerX, baseline, exposureTextPaint);
        } else {
            ScreenOrientationParameter screenOrientationParameter = mCameraContext
                    .getParameter(ScreenOrientationParameter.class);
            int screenOrientation = screenOrientationParameter.get();

            int roatateDrgree = 360 - screenOrientation;
            canvas.rotate(roatateDrgree, focusOldBound.centerX(), focusOldBound.centerY());
            canvas.drawText(exposureValue, centerX, baseline, exposureTextPaint);
            canvas.rotate(-1 * roatateDrgree, focusOldBound.centerX(), focusOldBound.centerY());
        }
    }

    /**
     * Paint order: frame, result overlay, value text, ball, line, lock, then the metering point,
     * which is drawn regardless of the frame. initFocusBounds writes the clamped centre back, so a
     * -1 position becomes concrete once drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlocked) {
            return;
        }
        if (mFocusDrawble != null) {
            Rect focusOldBound = initFocusBounds(mFocusScale);
            mFocusDrawble.setBounds(focusOldBound);
            mFocusDrawble.setAlpha((int) (mFocusAlpha * 255));
            mFocusDrawble.draw(canvas);

            if (mIsFocusResultShow) {
                mFocusingDrawable.setBounds(focusOldBound);
                mFocusingDrawable.setAlpha((int) (mFocusingAlpha * 255));
                mFocusingDrawable.draw(canvas);
            }
            drawExposureValue(canvas);
            drawExposureBall(canvas);
            drawExposureLine(canvas);
            drawLock(canvas);
        }

        if (mIsMeteringSeparate) {
            mMeteringDrawable.setBounds(initMeteringBounds());
            mMeteringDrawable.draw(canvas);
        }
    }

    /**
     * The lock is drawn only over the focused frame, centred on it, and fades with the frame.
     */
    private void drawLock(Canvas canvas) {
        if (mOperationLockDrawable == null) {
            return;
        }
        if ((mFocusDrawble == null) || !mFocusDrawble.equals(mFocusedDrawable)) {
            return;
        }
        Rect lockBound = getLockRect();
        mOperationLockDrawable.setBounds(lockBound);
        mOperationLockDrawable.setAlpha((int) (255 * mFocusAlpha));
        mOperationLockDrawable.draw(canvas);
    }

    /**
     * Draws the line only after the ball has been operated: two segments from the ball's edges to
     * the ends of a line of length mTotalLength centred on the frame. In portrait, with frame
     * centre 500, length 300, ball centre 400 and width 40, the segments run from 380 to 350 and
     * from 420 to 650.
     */
    private void drawExposureLine(Canvas canvas) {
        if (!mBallHasBeenOperated || mLightBallOperationDrawable == null) {
            return;
        }
        Rect focusRect = getBounds(mFocusX, mFocusY, 1f);
        Rect exposureRect = getExposureBallRect();

        int focusCenterX = focusRect.centerX();
        int focusCenterY = focusRect.centerY();

        int ballCenterX = exposureRect.centerX();
        int ballCenterY = exposureRect.centerY();

        int ballWidth = mLightBallOperationDrawable.getIntrinsicWidth();

        Paint exposureTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int lineColor = AppUtil.getColor(R.color.white);
        exposureTextPaint.setColor(lineColor);
        exposureTextPaint.setAlpha((int) (255 * mFocusAlpha));
        exposureTextPaint.setStyle(Paint.Style.FILL);
        exposureTextPaint.setStrokeWidth(2);

        Point ballLineUp = new Point();
        Point focusPointUp = new Point();
        Point ballLineDown = new Point();
        Point focusPointDown = new Point();

        if (isScreenPortrait()) {
            ballLineUp.x = ballCenterX;
            ballLineUp.y = ballCenterY - ballWidth / 2;
            focusPointUp.x = ballCenterX;
            focusPointUp.y = focusCenterY - mTotalLength / 2;
            // A segment is skipped when the ball already covers that end of the line.
            if (ballCenterY - ballWidth / 2 > focusPointUp.y) {
                canvas.drawLine(ballLineUp.x, ballLineUp.y, focusPointUp.x, focusPointUp.y,
                        exposureTextPaint);
            }

            ballLineDown.x = ballCenterX;
            ballLineDown.y = ballCenterY + ballWidth / 2;
            focusPointDown.x = ballCenterX;
            focusPointDown.y = focusCenterY + mTotalLength / 2;
            if (ballCenterY + ballWidth / 2 < focusPointDown.y) {
                canvas.drawLine(ballLineDown.x, ballLineDown.y, focusPointDown.x, focusPointDown.y,
                        exposureTextPaint);
            }
        } else {
            ballLineUp.y = ballCenterY;
            focusPointUp.y = ballCenterY;
            ballLineUp.x = ballCenterX + ballWidth / 2;
            focusPointUp.x = focusCenterX + mTotalLength / 2;
            if (ballCenterX + ballWidth / 2 < focusPointUp.x) {
                canvas.drawLine(ballLineUp.x, ballLineUp.y, focusPointUp.x, focusPointUp.y,
                        exposureTextPaint);
            }

            ballLineDown.y = ballCenterY;
            focusPointDown.y = ballCenterY;
            ballLineDown.x = ballCenterX - ballWidth / 2;
            focusPointDown.x = focusCenterX - mTotalLength / 2;
            if (ballCenterX - ballWidth / 2 > focusPointDown.x) {
                canvas.drawLine(ballLineDown.x, ballLineDown.y, focusPointDown.x, focusPointDown.y,
                        exposureTextPaint);
            }
        }
    }

    /**
     * Bounds are recomputed on every draw from the current focus point and distance, and the ball
     * fades with the frame.
     */
    private void drawExposureBall(Canvas canvas) {
        if (mLightBallOperationDrawable == null) {
            return;
        }
        Rect exposureRect = getExposureBallRect();
        mLightBallOperationDrawable.setBounds(exposureRect);
        mLightBallOperationDrawable.setAlpha((int) (255 * mFocusAlpha));
        mLightBallOperationDrawable.draw(canvas);
    }

    /**
     * Enlarged hit area: BALL_SHOW_DISTANCE added across the line and
     * BALL_LINE_RESPONSE_AREA_SMALL along it, with the axes swapped between portrait and
     * landscape.
     */
    private boolean isExposureBallTouched(int x, int y) {
        int ball_left = 0;
        int ball_right = 0;
        int ball_top = 0;
        int ball_bottom = 0;
        Rect exposureRect = getExposureBallRect();
        if (isScreenPortrait()) {
            ball_left = exposureRect.left - BALL_SHOW_DISTANCE;
            ball_right = exposureRect.right + BALL_SHOW_DISTANCE;

            ball_top = exposureRect.top - BALL_LINE_RESPONSE_AREA_SMALL;
            ball_bottom = exposureRect.bottom + BALL_LINE_RESPONSE_AREA_SMALL;
        } else {
            ball_left = exposureRect.left - BALL_LINE_RESPONSE_AREA_SMALL;
            ball_right = exposureRect.right + BALL_LINE_RESPONSE_AREA_SMALL;

            ball_top = exposureRect.top - BALL_SHOW_DISTANCE;
            ball_bottom = exposureRect.bottom + BALL_SHOW_DISTANCE;
        }

        Rect ballRect = new Rect(ball_left, ball_top, ball_right, ball_bottom);
        if (ballRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Centred on the focus point, or on the view centre for -1. The lock's intrinsic size is
     * halved with integer division.
     */
    private Rect getLockRect() {
        int centerX = mFocusX;
        int centerY = mFocusY;
        if (centerX < 0) {
            centerX = getWidth() / 2;
        }
        if (centerY < 0) {
            centerY = getHeight() / 2;
        }
        int lockerWidth = mOperationLockDrawable.getIntrinsicWidth();
        int lockerHeigth = mOperationLockDrawable.getIntrinsicHeight();
        Rect lockRect = new Rect(centerX - lockerWidth / 2, centerY - lockerHeigth / 2, centerX
                + lockerWidth / 2, centerY + lockerHeigth / 2);
        return lockRect;
    }

    /**
     * Places the ball beside the clamped frame. In portrait it sits on the right if it fits,
     * otherwise on the left. Distance 0 puts it at the bottom end of the line and mTotalLength at
     * the top. With frame top 400, side 200, ball height 40, length 300 and distance 0, top =
     * 400+100-20+150 = 630, so the centre is 650.
     */
    private Rect getExposureBallRect() {
        int screenOrientation = 0;
        int focuXDefault = mFocusX;
        int focuYDefault = mFocusY;

        int focuX = focuXDefault;
        int focuY = focuYDefault;

        if (focuX < 0) {
            focuX = getWidth() / 2;
        }
        if (focuY < 0) {
            focuY = getHeight() / 2;
        }

        int boundTop = focuY - mFocusAreaWidth / 2;
        int boundLeft = focuX - mFocusAreaWidth / 2;

        int maxHeight = getHeight();
        int maxWidth = getWidth();
        CameraScreenNailParameter parameter = mCameraContext
                .getParameter(CameraScreenNailParameter.class);
        // getPreviewLayoutHeight goes into width, which limits top in portrait, and
        // getPreviewLayoutWidth goes into height, which limits left in landscape.
        int width = parameter.getPreviewLayoutHeight();
        int height = parameter.getPreviewLayoutWidth();

        boundLeft = Util.clamp(boundLeft, 0, maxWidth - mFocusAreaWidth);
        boundTop = Util.clamp(boundTop, 0, maxHeight - mFocusAreaWidth);

        int left = 0;
        int top = 0;
        if (isScreenPortrait()) {
            if (boundLeft + mFocusAreaWidth + DISTANCE + mLightBallDrawable.getIntrinsicWidth() <= maxWidth) {
                left = boundLeft + mFocusAreaWidth + DISTANCE - mLightBallDrawable.getIntrinsicWidth()
                        / 2;
            } else {
                left = boundLeft - DISTANCE - mLightBallDrawable.getIntrinsicWidth() / 2;
            }

            top = (int) (boundTop + mFocusAreaWidth / 2f - mLightBallDrawable.getIntrinsicHeight()
                    / 2f + mTotalLength / 2f - mBallMovingDistance);

            top = Util.clamp(top, 0, width - mLightBallDrawable.getIntrinsicHeight());
        } else {
            ScreenOrientationParameter screenOrientationParameter = mCameraContext
                    .getParameter(ScreenOrientationParameter.class);
            screenOrientation = screenOrientationParameter.get();

            // At 270 the ball sits below the frame, or above it when it would pass the bottom, and
            // distance moves it rightward. Other landscape orientations put it above, or below
            // when clipped at the top, and distance moves it leftward.
            if (screenOrientation == 270) {
                if (boundTop + mFocusAreaWidth + DISTANCE + mLightBallDrawable.getIntrinsicHeight() >= maxHeight) {
                    top = boundTop - DISTANCE - mLightBallDrawable.getIntrinsicHeight() / 2;
                } else {
                    top = boundTop + DISTANCE + mFocusAreaWidth
                            - mLightBallDrawable.getIntrinsicHeight() / 2;
                }

                left = (int) (boundLeft + mFocusAreaWidth / 2
                        - mLightBallDrawable.getIntrinsicWidth() / 2 - mTotalLength / 2 + mBallMovingDistance);
            } else {
                if (boundTop - DISTANCE - mLightBallDrawable.getIntrinsicHeight() < 0) {
                    top = boundTop + mFocusAreaWidth + DISTANCE
                            - mLightBallDrawable.getIntrinsicHeight() / 2;
                } else {
                    top = boundTop - DISTANCE - mLightBallDrawable.getIntrinsicHeight() / 2;
                }

                left = (int) (boundLeft + mFocusAreaWidth / 2
                        - mLightBallDrawable.getIntrinsicWidth() / 2 + mTotalLength / 2 - mBallMovingDistance);
            }
            left = Util.clamp(left, 0, height - mLightBallDrawable.getIntrinsicWidth());
        }

        Rect lineBound = new Rect(left, top,
                mLightBallDrawable.getIntrinsicWidth() + left, top
                        + mLightBallDrawable.getIntrinsicHeight());
        return lineBound;
    }

    /**
     * A missing ScreenOrientationParameter counts as landscape.
     */
    private boolean isScreenPortrait() {
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (screenOrientationParameter != null && screenOrientationParameter.isScreenPortrait()) {
            return true;
        }
        return false;
    }

    /**
     * The touch flag is recorded on the caller's thread. All drawing work is posted to the UI
     * thread.
     */
    @Override
    public void showStart(final Point point) {
        mIsTouch = point != null;
        post(new Runnable() {
            @Override
            public void run() {
                _showStart(point);
            }
        });
    }

    /**
     * Auto exposure unlock and exposure reset happen at once on the caller's thread, before the
     * posted UI update, and even when the indicator is hidden.
     */
    @Override
    public void showAutoFocusSuccess(final boolean timeout) {
        setAutoExposureLock(false);
        resetExposure();
        if (!needHideAutoFocusMoveIndicator()) {
            post(new Runnable() {
                @Override
                public void run() {
                    _showAutoFocusSuccess(timeout);
                }
            });
        }
    }

    @Override
    public void showTouchFocusSuccess(final boolean timeout) {
        if (!needHideAutoFocusMoveIndicator()) {
            post(new Runnable() {
                @Override
                public void run() {
                    _showTouchFocusSuccess(timeout);
                }
            });
        }
    }

    /**
     * A missing parameter means hide.
     */
    private boolean needHideTouchAutoFocusIndicator() {
        TouchAutoFocusShowParameter parameter = mCameraContext
                .getParameter(TouchAutoFocusShowParameter.class);
        return (parameter == null) ? true : (!parameter.needShow());
    }

    /**
     * Hides when the parameter is missing, or when focus sits at the default -1, -1 position and
     * move-focus display is off. Otherwise it follows the touch-focus display setting.
     */
    private boolean needHideAutoFocusMoveIndicator() {
        AutoFocusMoveShowParameter parameter = mCameraContext
                .getParameter(AutoFocusMoveShowParameter.class);
        if (parameter == null) {
            return true;
        }
        final int TOP_LEFT_CORDINATOR = -1;
        if (mFocusX == TOP_LEFT_CORDINATOR && mFocusY == TOP_LEFT_CORDINATOR
                && !parameter.needShow()) {
            return true;
        }
        return needHideTouchAutoFocusIndicator();
    }

    /**
     * Writes the parameter and posts a SetParameterRequest to the device. It does nothing if the
     * parameter is absent.
     */
    public void setAutoExposureLock(boolean autoExposureLock) {
        AutoExposureLockParameter parameter = mCameraContext
                .getParameter(AutoExposureLockParameter.class);
        if (parameter != null) {
            parameter.set(autoExposureLock);
            SetParameterRequest request = SetParameterRequest.obtain();
            request.add(parameter);
            DeviceManager.instance().postRequest(request);
        }
    }

    /**
     * Chooses the frame centre: the locked point in locked light painting, else the touch point,
     * else FocusParameter's point, else -1 for the view centre. It then clears everything and
     * begins the focusing state.
     */
    private void _showStart(Point point) {
        setAutoExposureLock(false);
        resetExposure();
        Point focusCenterPoint = null;
        mFocusX = -1;
        mFocusY = -1;
        if (isNeedKeepFocusUI()) {
            focusCenterPoint = getLockedPoint();
            if (focusCenterPoint != null) {
                mFocusX = focusCenterPoint.x;
                mFocusY = focusCenterPoint.y;
            }
        } else {
            if (point == null) {
                Point autoFocusPoint = getFocusPoint();
                focusCenterPoint = autoFocusPoint;
                if (focusCenterPoint != null) {
                    mFocusX = focusCenterPoint.x;
                    mFocusY = focusCenterPoint.y;
                } else {
                    mFocusX = -1;
                    mFocusY = -1;
                }
            } else {
                focusCenterPoint = point;
                mFocusX = focusCenterPoint.x;
                mFocusY = focusCenterPoint.y;
            }
        }

        // _clear runs Disappear, which sets mState to 0 before the check below, so only mBlocked
        // can stop the start here.
        _clear();
        if (!needHideAutoFocusMoveIndicator()) {
            if ((mState != 0) || mBlocked) {
                return;
            }
            mState = 1;
            cancelFocusAnimation();
            mFocusAnimation = mFocusingAnimation;
            // Normally plays the focusing animation. In locked light painting it shows the focused
            // frame with the locked icon at full alpha, without animating.
            if (!isNeedKeepFocusUI()) {
                mFocusDrawble = mFocusingDrawable;
                mFocusAnimation.start();
            } else {
                this.setVisibility(View.VISIBLE);
                mFocusDrawble = mFocusedDrawable;
                mOperationLockDrawable = mLockedDrawable;
                mFocusAlpha = 1f;
                invalidate();
            }
        }
    }

    /**
     * Stops everything except the result sets, which the focus helper covers only while
     * mFocusAnimation points at them.
     */
    private void cancelAnimations() {
        cancelFocusAnimation();
        cancelReshowFocusAnimation();
        cancelValueShowAnimation();
        cancelMovingAnimation();
    }

    private boolean isTouchFocus() {
        return mIsTouch;
    }

    /**
     * Light painting with focus locked: the frame must stay, so Disappear keeps drawables and
     * _showStart draws it statically.
     */
    private boolean isNeedKeepFocusUI() {
        return isLightPaintingMode() && isFocusLocked();
    }

    /**
     * Returns the stored focus point only while the parameter reports a lock, otherwise null.
     */
    private Point getLockedPoint() {
        FocusLockedParameter parameter = mCameraContext.getParameter(FocusLockedParameter.class);
        if (parameter == null || parameter.get() == null) {
            return null;
        }
        if (parameter.isFocusLocked()) {
            return parameter.getFocusPoint();
        } else {
            return null;
        }
    }

    private boolean isLightPaintingMode() {
        CaptureModeParameter modeParam = mCameraContext.getParameter(CaptureModeParameter.class);
        return modeParam != null
                && LightPaintingMode.class.getName().equals(modeParam.get());
    }

    /**
     * Matches "focus-locked" case-insensitively. "manual-locked" does not count.
     */
    private boolean isFocusLocked() {
        FocusLockedParameter parameter = mCameraContext.getParameter(FocusLockedParameter.class);
        return (parameter != null) && (parameter.get() != null)
                && parameter.get().equalsIgnoreCase("focus-locked");
    }

    /**
     * No ball with touch snapshot on, a missing snapshot parameter, separate metering, non-touch
     * focus, or a mode excluded below.
     */
    private boolean needShowExposureBall() {
        TouchSnapshotParameter paramter = mCameraContext
                .getParameter(TouchSnapshotParameter.class);
        if ((paramter == null) || "on".equals(paramter.get()) || mIsMeteringSeparate) {
            return false;
        }
        return isTouchFocus() && isModeSupportExposureBall();
    }

    /**
     * Compares the current mode's class name against eleven excluded modes. A missing parameter
     * also means no ball.
     */
    private boolean isModeSupportExposureBall() {
        CaptureModeParameter modeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        if (modeParameter == null) {
            return false;
        }
        return !HdrMode.class.getName().equals(modeParameter.get())
                && !VideoMode.class.getName().equals(modeParameter.get())
                && !OcrMode.class.getName().equals(modeParameter.get())
                && !WideApertureMode.class.getName().equals(modeParameter.get())
                && !BackPanoramaMode.class.getName().equals(modeParameter.get())
                && !ZalnoRiaMode.class.getName().equals(modeParameter.get())
                && !LightPaintingMode.class.getName().equals(modeParameter.get())
                && !TimeLapseMode.class.getName().equals(modeParameter.get())
                && !SlowMotionMode.class.getName().equals(modeParameter.get())
                && !ProPhotoMode.class.getName().equals(modeParameter.get())
                && !ProVideoMode.class.getName().equals(modeParameter.get());
    }

    /**
     * Proceeds only from focusing. Order matters: the result frame is set first, then the ball
     * distance from the current compensation, the ball and focus lock, the lock icon, and finally
     * the zero point that later drags measure from.
     */
    private void _showTouchFocusSuccess(boolean timeout) {
        if ((mState != 1) || mBlocked) {
            return;
        }
        mState = 2;
        doAfterFocusSuccess(timeout, true);
        updateShowingDistance();
        showExposureBall();
        showLock();
        updateReferenceZeroPoint();
    }

    private void showLock() {
        if (isLightPaintingMode()) {
            mOperationLockDrawable = mUnLockDrawable;
        }
    }

    /**
     * Places the ball at the current compensation's index. With 9 values, the current one at index
     * 4 and length 300, distance = 4*300/8 = 150, the middle. An unmatched value gives index 0,
     * and a single value leaves the distance unchanged.
     */
    private void updateShowingDistance() {
        ExposureCompensationParameter parameter = mCameraContext
                .getParameter(ExposureCompensationParameter.class);
        if ((parameter == null) || (parameter.get() == null)
                || (parameter.getSupportedValues() == null)) {
            return;
        }
        final int size = parameter.getSupportedValues().size();
        String value = parameter.get();
        int index = 0;
        List<String> values = parameter.getSupportedValues();
        for (int i = 0; i < size; i++) {
            String realValue = values.get(i);
            if (value.equalsIgnoreCase(realValue)) {
                index = i;
                break;
            }
        }
        if (size > 1) {
            mBallMovingDistance = (int) ((index * mTotalLength) / ((float) (size - 1)));
        }
        float maxDistance = mTotalLength;
        float minDistance = 0;
        mBallMovingDistance = Util.clamp(mBallMovingDistance, minDistance, maxDistance);
    }

    /**
     * Cancels the fades, releases auto exposure lock and resets compensation. Only when timeout is
     * true does the result animation run; otherwise the focused frame stays until cleared.
     */
    private void doAfterFocusSuccess(boolean timeout, boolean isTouchFocus) {
        if (!isRecording()) {
            mFocusDrawble = mFocusedDrawable;
        }
        cancelAnimations();
        setAutoExposureLock(false);
        resetExposure();
        invalidate();
        if (timeout) {
            showFocusResult(true, isTouchFocus);
        }
    }

    /**
     * Showing the ball locks focus once, so the image does not refocus while exposure is adjusted.
     * The unlock happens in the end listeners and on orientation change.
     */
    private void showExposureBall() {
        if (needShowExposureBall()) {
            mLightBallOperationDrawable = mLightBallDrawable;
            if (!mFocusHasBeenLocked) {
                ((CameraActivity) getContext()).getCameraContext().lockFocus();
                mFocusHasBeenLocked = true;
            }
        }
    }

    /**
     * Same state guard as touch success, but without the ball, lock or zero point.
     */
    private void _showAutoFocusSuccess(boolean timeout) {
        if ((mState != 1) || mBlocked) {
            return;
        }
        mState = 2;
        doAfterFocusSuccess(timeout, false);
    }

    /**
     * In separate metering the metering set keeps the frame. Otherwise success picks the touch or
     * auto set, whose end listeners hide it, and failure picks the failed set.
     */
    private void showFocusResult(boolean isSuccess, boolean isTouchFocus) {
        mIsFocusResultShow = true;
        if (mIsMeteringSeparate) {
            mFocusAnimation = mFocusMeteringAnimation;
        } else {
            if (isSuccess) {
                mFocusAnimation = isTouchFocus ? mTouchFocusedAnimation : mAutoFocusedAnimation;
            } else {
                mFocusAnimation = mFocusFailedAnimation;
            }
        }
        mFocusAnimation.start();
    }

    @Override
    public void showFail(final boolean timeout) {
        if (!needHideAutoFocusMoveIndicator()) {
            post(new Runnable() {
                @Override
                public void run() {
                    _showFail(timeout);
                }
            });
        }
    }

    /**
     * Cancels whatever set is current without an isRunning check, then shows the failed frame and,
     * on timeout, its fade.
     */
    private void _showFail(boolean timeout) {
        if ((mState != 1) || mBlocked) {
            return;
        }
        mState = 2;
        if (!isRecording()) {
            mFocusDrawble = mFocusFailedDrawable;
        }
        if (mFocusAnimation != null) {
            mFocusAnimation.cancel();
        }
        invalidate();
        if (timeout) {
            showFocusResult(false, false);
        }
    }

    /**
     * Posted so that it can be called from any thread.
     */
    @Override
    public void clear() {
        post(new Runnable() {
            @Override
            public void run() {
                _clear();
            }
        });
    }

    /**
     * Synchronous clear for UI-thread callers: hides the value text, cancels sets, then returns to
     * idle.
     */
    private void _clear() {
        setValueShowAlpha(0f);
        cancelAnimations();
        mDisappear.run();
    }

    @Override
    public void initialize() {
    }

    /**
     * Skipped in modes without the ball. Otherwise it forces light adjust to the compensation
     * default, stores it in the context and posts it to the device.
     */
    private void resetExposure() {
        if (!isModeSupportExposureBall()) {
            return;
        }
        ExposureCompensationParameter ecp = mCameraContext
                .getParameter(ExposureCompensationParameter.class);
        LightAdjustParameter lightAdj = mCameraContext.getParameter(LightAdjustParameter.class);
        if ((lightAdj == null) || (ecp == null) || (ecp.get() == null)) {
            return;
        }
        lightAdj.setCurrentValueForce(ecp.getDefaultFloatValue());
        mCameraContext.setParameter(lightAdj, true);
        SetParameterRequest req = SetParameterRequest.obtain();
        req.add(lightAdj);
        DeviceManager.instance().postRequest(req);
    }

    /**
     * Float pair used for the zero point, so orientation math keeps fractions.
     */
    private static class FloatPoint {
        private float pointX;
        private float pointY;

        private FloatPoint(float x, float y) {
            this.pointX = x;
            this.pointY = y;
        }
    }

    /**
     * Portrait: x is the ball centre and y is the line's bottom end. At 270, x is the left end;
     * otherwise x is the right end. With focus y 500 and length 300, zero y is 650, so a finger at
     * y 500 means distance 150.
     */
    private void updateReferenceZeroPoint() {
        if (mReferenceZeroPoint == null) {
            mReferenceZeroPoint = new FloatPoint(0, 0);
        }
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        int screenOrientation = screenOrientationParameter.get();
        int focusX = mFocusX;
        int focusY = mFocusY;
        Rect exposureRect = getExposureBallRect();
        int ballCenterX = exposureRect.centerX();
        int ballCenterY = exposureRect.centerY();
        if (isScreenPortrait()) {
            mReferenceZeroPoint.pointX = ballCenterX;
            mReferenceZeroPoint.pointY = focusY + mTotalLength / 2;
        } else {
            if (screenOrientation == 270) {
                mReferenceZeroPoint.pointX = focusX - mTotalLength / 2;
                mReferenceZeroPoint.pointY = ballCenterY;
            } else {
                mReferenceZeroPoint.pointX = focusX + mTotalLength / 2;
                mReferenceZeroPoint.pointY = ballCenterY;
            }
        }
    }

    /**
     * Glide duration is proportional to the remaining travel, at most 300 ms for the full line.
     * With zero 650, distance 50, a tap at y 400 and length 300: |650-400-50| = 200, so the
     * duration is 200 ms.
     */
    private void setBallSmoothTime(float currentX, float currentY) {
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        int screenOrientation = screenOrientationParameter.get();

        float diff = 0;
        if ((screenOrientation != 0) && (screenOrientation != 180)) {
            if (screenOrientation == 90) {
                diff = Util.clamp(Math.abs(mReferenceZeroPoint.pointX - currentX - mBallMovingDistance),
                        0, mTotalLength);
            } else {
                diff = Util.clamp(Math.abs(currentX - mReferenceZeroPoint.pointX - mBallMovingDistance),
                        0, mTotalLength);
            }
        } else {
            diff = Util.clamp(Math.abs(mReferenceZeroPoint.pointY - currentY - mBallMovingDistance),
                    0, mTotalLength);
        }
        long mCurrentBallSmoothTime = 300;
        long time = (long) (diff / mTotalLength * mCurrentBallSmoothTime);
        mBallSmoothAnimation.setDuration(time);
    }

    /**
     * Converts the tap into a target distance clamped to the line and stores start and delta for
     * setMoveForClickDelta. For example, start 50 and target 250 give delta 200.
     */
    private void updateBallDistanceForSmooth(float currentX, float currentY) {
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        int screenOrientation = screenOrientationParameter.get();
        float resultDistance = 0;
        if ((screenOrientation != 0) && (screenOrientation != 180)) {
            if (screenOrientation == 90) {
                resultDistance = Util.clamp(mReferenceZeroPoint.pointX - currentX, 0, mTotalLength);
            } else {
                resultDistance = Util.clamp(currentX - mReferenceZeroPoint.pointX, 0, mTotalLength);
            }
        } else {
            resultDistance = Util.clamp(mReferenceZeroPoint.pointY - currentY, 0, mTotalLength);
        }
        mBallSmoothStartDistance = mBallMovingDistance;
        mBallSmoothDistanceDelta = resultDistance - mBallSmoothStartDistance;
    }

    /**
     * Maps distance to the nearest index: with max index 12, distance 150 and length 300,
     * 12*0.5+0.5 = 6.5 truncates to 6. The value at that index in getSupportedValuesUS is parsed
     * and posted, unless it is within 0.01 of the current one.
     */
    private void setExposureComposationPara() {
        ExposureCompensationParameter evcParam = mCameraContext
                .getParameter(ExposureCompensationParameter.class);
        int maxIndex = evcParam.getSupportedValues().size() - 1;
        int exposureIndex = (int) (maxIndex * mBallMovingDistance / mTotalLength + 0.5);
        exposureIndex = Util.clamp(exposureIndex, 0, maxIndex);
        String indexStr = evcParam.getSupportedValues().get(exposureIndex);
        if (indexStr == null) {
            return;
        }
        List<?> valueList = evcParam.getSupportedValuesUS();
        indexStr = (String) valueList.get(exposureIndex);
        LightAdjustParameter lightAdj = mCameraContext.getParameter(LightAdjustParameter.class);
        float index = Float.valueOf(indexStr);
        float currentIndex = lightAdj.getCurrentValue();
        if (Math.abs(currentIndex - index) <= 0.01) {
            return;
        }
        SetParameterRequest req = SetParameterRequest.obtain();
        lightAdj.setCurrentValue(Float.valueOf(indexStr));
        req.add(lightAdj);
        DeviceManager.instance().postRequest(req);
    }

    /**
     * Any string other than "focus-locked", compared case-insensitively, unlocks.
     */
    private void setFocusLockedPara(String focusLockedPara) {
        FocusLockedParameter focusLockedParameter = mCameraContext
                .getParameter(FocusLockedParameter.class);
        if (null != focusLockedParameter) {
            if (focusLockedPara.equalsIgnoreCase("focus-locked")) {
                focusLockedParameter.setLocked();
            } else {
                focusLockedParameter.setUnLock();
            }
        }
    }

    /**
     * mBallHasBeenTouched: this gesture began on the ball. mBallLineHasBeenTouched: it began on
     * the line after the ball was used. mBallHasBeenOperated: the ball was used since it appeared,
     * reset by Disappear. mHasMoved: this gesture passed the threshold.
     */
    private boolean mBallHasBeenTouched = false;
    private boolean mBallLineHasBeenTouched = false;
    private boolean mBallHasBeenOperated = false;
    private boolean mHasMoved = false;

    /**
     * Set by the tap listener so onTouch can report that a lock tap was consumed.
     */
    private boolean mLockHasBeenTouched = false;
    /**
     * Locked or unlocked icon currently shown in light painting, or null for none.
     */
    private Drawable mOperationLockDrawable;

    /**
     * A tap inside the frame toggles the lock. Locking stops the fades so the frame stays;
     * unlocking starts the fade. A tap outside forces unlocked. It always returns false to the
     * recognizer.
     */
    private OnSingleTapUpListener mOnSingleTapUpListener = new OnSingleTapUpListener() {

        @Override
        public boolean onSingleTapUp(int x, int y) {
            if (mOperationLockDrawable == null) {
                return false;
            }
            if (isInside(x, y, getBounds(mFocusX, mFocusY, 1f))) {
                if (mOperationLockDrawable.equals(mUnLockDrawable)) {
                    mOperationLockDrawable = mLockedDrawable;
                    if (mFocusAnimation != null) {
                        setFocusAlpha(1f);
                        cancelFocusAnimation();
                        cancelReshowFocusAnimation();

                    }
                    setFocusLockedPara("focus-locked");
                } else {
                    mOperationLockDrawable = mUnLockDrawable;
                    setFocusLockedPara("unlocked");
                    mExposureReshowAnimation.start();
                }
                invalidate();
                ((CameraActivity) getContext()).clearSuperDelegate();
                mLockHasBeenTouched = true;
            } else {
                setFocusLockedPara("unlocked");
                mLockHasBeenTouched = false;
            }
            return false;
        }
    };

    /**
     * Freezes the frame as fully visible and focused, removes the result overlay, and shows the
     * value text while the ball is being used.
     */
    private void onMoveDetectWhenFocusShow() {
        mIsFocusResultShow = false;
        cancelAnimations();
        setFocusAlpha(1f);
        setFocusingAlpha(0f);
        setValueShowAlpha(1f);
        mFocusDrawble = mFocusedDrawable;
        invalidate();
    }

    /**
     * Light painting with a focused frame at least half visible routes events to the lock tap
     * recognizer. Otherwise events are handled only while the ball is shown.
     */
    private PreviewTouchEventDelegate mPreviewTouchEventDelegate = new PreviewTouchEventDelegate() {

        @Override
        public boolean onTouch(PreviewTouchEventProcessor processor, View view, MotionEvent event) {
            mLockHasBeenTouched = false;
            boolean isTouched = false;

            if ((isLightPaintingMode() && (mFocusDrawble != null)
                    && mFocusDrawble.equals(mFocusedDrawable) && (mFocusAlpha >= 0.5))) {
                mGestureDetector.onTouchEvent(event);
                isTouched = mLockHasBeenTouched;
            } else {
                if (mLightBallOperationDrawable == null) {
                    return false;
                }
                final int action = event.getActionMasked();
                switch (action & MotionEvent.ACTION_MASK) {
                // Hit tests in priority order: the ball, then the line (only after the ball was
                // used), then anywhere else while the ball was used (only the event is recorded,
                // for later drags). Anything else releases routing and declines the event.
                case MotionEvent.ACTION_DOWN: {
                    setAutoExposureLock(false);
                    ((CameraActivity) mContext).keepScreenOn();
                    if (isExposureBallTouched((int) event.getX(), (int) event.getY())) {
                        mBallHasBeenTouched = true;
                        mBallHasBeenOperated = true;
                        final PreviewTouchEventDelegate delegate = this;
                        ((CameraActivity) getContext()).setSuperDelegate(delegate, 3);
                    } else if (isExposureBallLineTouched((int) event.getX(), (int) event.getY())
                            && mBallHasBeenOperated) {
                        mBallLineHasBeenTouched = true;
                        mBallHasBeenOperated = true;
                        setBallSmoothTime(event.getX(), event.getY());
                        updateBallDistanceForSmooth(event.getX(), event.getY());
                        final PreviewTouchEventDelegate delegate = this;
                        ((CameraActivity) getContext()).setSuperDelegate(delegate, 3);
                    } else if (mBallHasBeenOperated) {
                        ((CameraActivity) getContext()).clearSuperDelegate();
                        mCurrentMoveEvent = MotionEvent.obtain(event);
                        break;
                    } else {
                        ((CameraActivity) getContext()).clearSuperDelegate();
                        return false;
                    }

                    updateContentDescription();
                    onMoveDetectWhenFocusShow();
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    break;
                }
                // Nothing happens until some ball state is active. The threshold is measured from
                // the stored down event. On-ball and on-line drags set the distance from the zero
                // point; drags started elsewhere move it by deltas, and only when mostly along the
                // line axis.
                case MotionEvent.ACTION_MOVE: {
                    if (!(mBallHasBeenTouched || mBallLineHasBeenTouched || mBallHasBeenOperated)) {
                        break;
                    }
                    if ((mCurrentDownEvent != null)
                            && isMoveEnough((int) mCurrentDownEvent.getX(),
                                    (int) mCurrentDownEvent.getY(), (int) event.getX(),
                                    (int) event.getY())) {
                        if (mBallHasBeenTouched || mBallLineHasBeenTouched) {
                            mHasMoved = true;
                        } else if (mBallHasBeenOperated
                                && needHandleMoveEvent(event.getX(), event.getY())) {
                            final PreviewTouchEventDelegate delegate = this;
                            ((CameraActivity) getContext()).setSuperDelegate(delegate, 3);
                            mHasMoved = true;
                            mIsBallOperatingOutOfHotArea = true;
                        }
                    }

                    // Every qualifying move commits the exposure at once, not only on release.
                    if (mHasMoved) {
                        if (mBallHasBeenTouched || mBallLineHasBeenTouched) {
                            updateMovingDistance((int) event.getX(), (int) event.getY(), false);
                            setExposureComposationPara();
                        } else if (mBallHasBeenOperated) {
                            onMoveDetectWhenFocusShow();
                            updateMovingDistance(event.getX(), event.getY(), true);
                            setExposureComposationPara();
                        }
                        invalidate();
                        isTouched = true;
                    }
                    // Recorded on every move, so incremental drags measure from the previous
                    // event.
                    mCurrentMoveEvent = MotionEvent.obtain(event);
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    break;
                }
                // Routing is always released. Ball taps and drags fade out with the value shown. A
                // line tap without movement glides instead, and the glide's end listener commits
                // and fades. Per-gesture flags reset, but mBallHasBeenOperated stays until
                // Disappear.
                case MotionEvent.ACTION_UP: {
                    updateContentDescription();
                    ((CameraActivity) mContext).keepScreenOnAwhile();
                    ((CameraActivity) getContext()).clearSuperDelegate();
                    if (!(mBallHasBeenTouched || mBallLineHasBeenTouched || mBallHasBeenOperated)) {
                        break;
                    }
                    if (mBallHasBeenTouched) {
                        mExposureReshowAnimation.start();
                        mExposureValueShowAnimation.start();
                        isTouched = true;
                    } else if (mBallLineHasBeenTouched) {
                        if (!mHasMoved) {
                            mBallSmoothAnimation.start();
                        } else {
                            mExposureReshowAnimation.start();
                            mExposureValueShowAnimation.start();
                        }
                        isTouched = true;
                    } else if (mBallHasBeenOperated && mHasMoved) {
                        isTouched = true;
                        mExposureReshowAnimation.start();
                        mExposureValueShowAnimation.start();
                    }
                    mBallHasBeenTouched = false;
                    mBallLineHasBeenTouched = false;
                    mIsBallOperatingOutOfHotArea = false;
                    mHasMoved = false;
                    break;
                }
                }
            }

            return isTouched;
        }

        // In landscape (90 or 270) horizontal motion must dominate; in portrait, vertical. For
        // example, in portrait dy 10 and dx 3 gives true.
        private boolean needHandleMoveEvent(float currentX, float currentY) {
            ScreenOrientationParameter screenOrientationParameter = mCameraContext
                    .getParameter(ScreenOrientationParameter.class);
            int screenOrientation = screenOrientationParameter.get();
            if ((screenOrientation != 0) && (screenOrientation != 180)) {
                if (Math.abs(currentY - mCurrentMoveEvent.getY()) < Math.abs(currentX
                        - mCurrentMoveEvent.getX())) {
                    return true;
                }
            } else {
                if (Math.abs(currentY - mCurrentMoveEvent.getY()) > Math.abs(currentX
                        - mCurrentMoveEvent.getX())) {
                    return true;
                }
            }
            return false;
        }

        // Absolute mode measures from the zero point; incremental mode adds the movement since the
        // last event. In portrait, distance 100 with the previous y 400 and current y 390 gives
        // 110, so moving up increases it. The result is clamped to the line.
        private void updateMovingDistance(float currentX, float currentY,
                boolean isParaCurrentTheLast) {
            ScreenOrientationParameter screenOrientationParameter = mCameraContext
                    .getParameter(ScreenOrientationParameter.class);
            int screenOrientation = screenOrientationParameter.get();
            if (!isParaCurrentTheLast) {
                if (isScreenPortrait()) {
                    mBallMovingDistance = mReferenceZeroPoint.pointY - (currentY);
                } else {
                    if (screenOrientation == 90) {
                        mBallMovingDistance = mReferenceZeroPoint.pointX - (currentX);
                    } else {
                        mBallMovingDistance = (currentX) - mReferenceZeroPoint.pointX;
                    }
                }
            } else {
                if (isScreenPortrait()) {
                    mBallMovingDistance = mBallMovingDistance
                            - (currentY - mCurrentMoveEvent.getY());
                } else {
                    if (screenOrientation == 90) {
                        mBallMovingDistance = mBallMovingDistance
                                - (currentX - mCurrentMoveEvent.getX());
                    } else {
                        mBallMovingDistance = mBallMovingDistance
                                - (mCurrentMoveEvent.getX() - currentX);
                    }
                }
            }

            mBallMovingDistance = Util.clamp(mBallMovingDistance, 0, mTotalLength);
        }

        // The line's length plus BALL_LINE_RESPONSE_AREA_SMALL at each end, and
        // BALL_LINE_RESPONSE_AREA_LARGE each side across it, centred on the ball's cross-axis
        // coordinate.
        private Rect getExposureBallLineResponseRect() {
            int focuXDefault = mFocusX;
            int focuYDefault = mFocusY;
            int responseTop = 0;
            int responseLeft = 0;
            int responseRight = 0;
            int responseBottom = 0;
            int focuX = focuXDefault;
            int focuY = focuYDefault;
            Rect exposureRect = getExposureBallRect();
            int ballCenterX = exposureRect.centerX();
            int ballCenterY = exposureRect.centerY();
            if (isScreenPortrait()) {
                responseLeft = ballCenterX - BALL_LINE_RESPONSE_AREA_LARGE;
                responseTop = focuY - mTotalLength / 2 - BALL_LINE_RESPONSE_AREA_SMALL;

                responseRight = ballCenterX + BALL_LINE_RESPONSE_AREA_LARGE;
                responseBottom = focuY + mTotalLength / 2 + BALL_LINE_RESPONSE_AREA_SMALL;
            } else {
                responseLeft = focuX - mTotalLength / 2 - BALL_LINE_RESPONSE_AREA_SMALL;
                responseTop = ballCenterY - BALL_LINE_RESPONSE_AREA_LARGE;

                responseRight = focuX + mTotalLength / 2 + BALL_LINE_RESPONSE_AREA_SMALL;
                responseBottom = ballCenterY + BALL_LINE_RESPONSE_AREA_LARGE;
            }

            Rect bounds = new Rect(responseLeft, responseTop, responseRight, responseBottom);
            return bounds;
        }

        private boolean isExposureBallLineTouched(int x, int y) {
            Rect lineRect = getExposureBallLineResponseRect();
            if (lineRect.contains(x, y)) {
                return true;
            }
            return false;
        }
    };

    /**
     * Always false while metering is unified, whatever the coordinates.
     */
    @Override
    public boolean isInsideFocusOrMetering(int x, int y) {
        return mIsMeteringSeparate && (isInside(x, y, getBounds(mFocusX, mFocusY, 1f))
                || isInside(x, y, getBounds(mMeteringX, mMeteringY, 1f)));
    }

    /**
     * Reunifies metering before stopping the sets and forgets the current one.
     */
    @Override
    public void release() {
        if (mIsMeteringSeparate) {
            showMeteringUnified(-1, -1);
        }
        cancelAnimations();
        mFocusAnimation = null;
    }

    /**
     * When true, onDraw paints nothing and the _show methods keep their state, until it is set
     * false again.
     */
    @Override
    public void setBlockDraw(boolean block) {
        mBlocked = block;
    }

    @Override
    public void setPositionChangedListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Blocks drawing and repaints, so the indicator vanishes without losing its state.
     */
    @Override
    public void hideIndicator() {
        setBlockDraw(true);
        invalidate();
    }

    @Override
    public void showIndicator() {
        setBlockDraw(false);
        invalidate();
    }

    /**
     * Always returns to idle. In locked light painting the frame, ball and lock stay drawn;
     * otherwise they are all dropped and the ball's operated flag resets.
     */
    private class Disappear implements Runnable {
        public void run() {
            mState = 0;
            if (!isNeedKeepFocusUI()) {
                mBallHasBeenOperated = false;

                mIsFocusResultShow = false;
                mFocusDrawble = null;
                mLightBallOperationDrawable = null;
                mOperationLockDrawable = null;
                invalidate();
            }
        }
    }

    private boolean isRecording() {
        return false;
    }

    /**
     * Inclusive of the right and bottom edges, unlike Rect.contains, and false for a null rect.
     */
    private boolean isInside(int x, int y, Rect rect) {
        return (rect != null && x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
    }

    private void setFocusPos(int x, int y) {
        mFocusX = x;
        mFocusY = y;
    }

    private void setMeteringPos(int x, int y) {
        mMeteringX = x;
        mMeteringY = y;
    }

    /**
     * Without resetFocus, a separate focus point is kept. With resetFocus, focus recentres and
     * separate metering is unified.
     */
    public void reset(boolean resetFocus) {
        if (!resetFocus) {
            if (!mIsMeteringSeparate) {
                setFocusPos(-1, -1);
            }
        } else {
            setFocusPos(-1, -1);
            if (mIsMeteringSeparate) {
                showMeteringUnified(-1, -1);
            }
        }
    }

    /**
     * Writes the clamped centre back, so a metering point pushed past an edge snaps inside the
     * view.
     */
    private Rect initMeteringBounds() {
        Rect bounds = getBounds(mMeteringX, mMeteringY, 1f);
        setMeteringPos(bounds.centerX(), bounds.centerY());
        return bounds;
    }

    private Rect initFocusBounds(float scale) {
        Rect bounds = getBounds(mFocusX, mFocusY, scale);
        setFocusPos(bounds.centerX(), bounds.centerY());
        return bounds;
    }

    /**
     * A -1 coordinate means the view centre. The square is clamped inside the view, then grown by
     * the truncated scale delta. With width 1080, side 200 and x 1050, left clamps to 880; scale
     * 1.2 adds 20 px on each side.
     */
    private Rect getBounds(int x, int y, float scale) {
        int centerX = (x < 0) ? getWidth() / 2 : x;
        int centerY = (y < 0) ? getHeight() / 2 : y;
        int left = Util.clamp(centerX - mFocusAreaWidth / 2, 0, getWidth() - mFocusAreaWidth);
        int top = Util.clamp(centerY - mFocusAreaWidth / 2, 0, getHeight() - mFocusAreaWidth);
        Rect bounds = new Rect(left, top, left + mFocusAreaWidth, top + mFocusAreaWidth);
        int delta = (int) (((scale - 1) * mFocusAreaWidth) / 2f);
        if (delta != 0) {
            bounds = new Rect(bounds.left - delta, bounds.top - delta, bounds.right + delta,
                    bounds.bottom + delta);
        }
        return bounds;
    }

    /**
     * Back first reunifies separate metering and reports the press as consumed; otherwise it lets
     * the press through.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsMeteringSeparate) {
            showMeteringUnified(-1, -1);
            return true;
        }
        return false;
    }

    /**
     * Null when FocusParameter is absent, which makes _showStart fall back to the view centre.
     */
    private Point getFocusPoint() {
        FocusParameter parameter = mCameraContext.getParameter(FocusParameter.class);
        return (parameter != null) ? parameter.getFocusPoint() : null;
    }

}
