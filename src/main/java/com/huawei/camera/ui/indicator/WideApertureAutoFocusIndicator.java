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

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PreviewTouchEventProcessor;
import com.huawei.camera.controller.gesture.OnLongPressListener;
import com.huawei.camera.controller.gesture.OnMoveListener;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.ApertureBallShowParameter;
import com.huawei.camera.model.parameter.menu.ApertureValueParameter;
import com.huawei.camera.model.parameter.menu.AutoFocusMoveShowParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.MeteringSeparateParameter;
import com.huawei.camera.model.parameter.menu.MeteringSeparateStateParameter;
import com.huawei.camera.model.parameter.menu.TouchSnapshotParameter;
import com.huawei.camera.model.parameter.menu.WideApertureIndicatorShowFirstTimeParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.WideApertureLeafDrawer;
import com.huawei.camera.ui.component.control.Switcher;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.ui.menu.Menu;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be built with a CameraActivity context, which the constructor casts without a check. Its
 * state is meant to change on the UI thread: showStart, the two success methods, showFail and
 * clear hand their work to View.post for that reason, while the private underscore methods do the
 * actual work.
 */
public class WideApertureAutoFocusIndicator extends View implements OnLongPressListener, OnMoveListener,
        CaptureEventListener, CaptureModeSwitchEventListener, MenuParameterInitializeListener, UiElement,
        FocusMeteringIndicator

{
    /**
     * Mutable float pair; updateReferenceZeroPoint writes its fields in place, so a single
     * instance is reused for the view's lifetime.
     */
    private static class FloatPoint {
        private float pointX;
        private float pointY;

        private FloatPoint(float pointX, float pointY) {
            this.pointX = pointX;
            this.pointY = pointY;
        }
    }

    private static final String TAG = "CAMERA3_" + WideApertureAutoFocusIndicator.class.getSimpleName();
    private Context mContext;
    private CameraContext mCameraContext;
    private MeteringSeparateStateParameter mMeteringSeparateStateParameter;
    private WideApertureIndicatorShowFirstTimeParameter mWideApertureIndicatorShowFirstTimeParameter;
    /**
     * Drawable for the focus square; while null, onDraw skips the square and everything drawn with
     * it (value text, track, ball and leaves), so Disappear hides the whole focus block by nulling
     * it.
     */
    private Drawable mFocusDrawble;
    private final Drawable mFocusingDrawable;
    private final Drawable mFocusedDrawable;
    private final Drawable mFocusFailedDrawable;
    private Drawable mMeteringDrawable;
    private final Drawable mApertureBallDrawable;
    /**
     * Non-null means the aperture ball UI is active; it gates the value text, track, ball and leaf
     * drawing and updateReferenceZeroPoint. It is set from mApertureBallDrawable by
     * showApertureBall, showApertureBallFirstTime or an "auto" FocusParameter change while
     * separated, and cleared by Disappear and showMeteringSeparate.
     */
    private Drawable mApertureBallOperationDrawable;
    private WideApertureLeafDrawer mWideApertureLeafDrawer;
    private Listener mListener;
    // 0: idle, 1: focusing, 2: focus finished
    private int mState;

    /**
     * Side of the focus square in pixels, taken from the focused drawable's intrinsic width and
     * used as both width and height in getBounds.
     */
    private final int mFocusAreaWidth;
    /**
     * At 1 the square is mFocusAreaWidth wide; getBounds grows or shrinks it about its center by
     * this factor.
     */
    private float mFocusScale = 1f;
    /**
     * Runs from 0 to 1 and is multiplied by 255 wherever it is applied to a drawable or paint.
     */
    private float mFocusAlpha = 1f;
    /**
     * Alpha of the focusing drawable drawn over the square while mIsFocusResultShow is true; it
     * starts at 0, so the overlay is invisible until an animator raises it.
     */
    private float mFocusingAlpha = 0f;
    /**
     * Ball offset along the track in pixels, measured from the track end at mReferenceZeroPoint;
     * updateMovingDistance clamps it to 0..mTotalLength. setAperturePara maps 0 to the last
     * aperture index and mTotalLength to index 0, and updateBallMovingDistance sets it to
     * mTotalLength * (1 - ratio).
     */
    private float mBallMovingDistance;

    /**
     * Track length in pixels and the divisor for the leaf ratio, the aperture index and the glide
     * duration.
     */
    private int mTotalLength;
    /**
     * Gap in pixels between each edge of the ball and the start of the track segment drawn from
     * it.
     */
    private int mBallToLineLength;

    /**
     * The set last started for the focusing phase or a focus result; cancelFocusAnimation and
     * _showFail cancel through this reference, so it has to point at whichever of them is running.
     */
    private AnimatorSet mFocusAnimation;
    private final AnimatorSet mFocusingAnimation;
    private final AnimatorSet mTouchFocusedAnimation;
    private final AnimatorSet mAutoFocusedAnimation;
    private final AnimatorSet mIndicatorShowFirstTimeAnimation;
    private final AnimatorSet mFocusFailedAnimation;
    private final AnimatorSet mFocusMeteringAnimation;
    private AnimatorSet mApertureReshowAnimation;
    private AnimatorSet mBallSmoothAnimation;

    /**
     * Shared Runnable that returns the view to idle; animation end listeners and _clear run it
     * directly rather than posting it.
     */
    private Runnable mDisappear = new Disappear();
    private boolean mIsMeteringSeparate = false;
    /**
     * Chosen in onMoveBegin: true moves the metering marker, false the focus marker, for the rest
     * of that drag.
     */
    private boolean mIsMeteringMove = true;
    /**
     * Written by setBlockDraw, which onCaptureStop may reach off the main thread, and read in
     * onDraw and the _show methods; volatile makes each write visible to the other thread.
     */
    private volatile boolean mBlocked;
    /**
     * True after this view called lockFocus; each unlock path checks and clears it, so lockFocus
     * and unlockFocus stay paired.
     */
    private boolean mFocusHasBeenLocked = false;
    /**
     * When true, onDraw overlays the focusing drawable at mFocusingAlpha on top of the current
     * square.
     */
    private boolean mIsFocusResultShow = false;
    /**
     * Screen-space rects over which a long press or move is refused; rebuilt by
     * initializeMutualRectSet on each long press, and entries may be null.
     */
    private List<Rect> mMutualRectSet = new ArrayList<Rect>();
    /**
     * Pixel dimensions loaded once in the constructor; despite the capitalised names they are
     * per-instance fields.
     */
    private int DISTANCE = 0;
    private int BALL_PRESS_AREA_HORIZONTAL = 0;
    private int BALL_PRESS_AREA_VERTICAL = 0;
    private int BALL_LINE_PRESS_AREA = 0;
    private int MOVE_THRESHOLD = 0;

    private boolean mIsFling = false;
    /**
     * Set once a ball gesture passes MOVE_THRESHOLD along the track axis; cleared on ACTION_UP and
     * on an orientation change.
     */
    private boolean mHasMoved = false;
    /**
     * The down landed in the ball's enlarged hot area, so the ball follows the finger's absolute
     * position.
     */
    private boolean mBallHasBeenTouched = false;
    /**
     * The down landed on the track away from the ball; without movement the ball glides to the tap
     * point on release.
     */
    private boolean mBallLineHasBeenTouched = false;
    /**
     * Any ball or track touch since the last Disappear; lets later drags that start elsewhere on
     * the preview move the ball by the finger's relative movement.
     */
    private boolean mBallHasBeenOperated = false;
    /**
     * Set when such an outside drag takes over; like the two touch flags, it stops end listeners
     * from hiding the indicator mid-gesture.
     */
    private boolean mIsBallOperatingOutOfHotArea = false;
    /**
     * Start offset and signed change for the glide; setSmoothDelta interpolates between them.
     */
    private float mBallSmoothStartDistance;
    private float mBallSmoothDistanceDelta;

    private float mSmoothDelta = 0f;
    private float mApertureRatio = 0f;
    /**
     * -1 means no point was given; getBounds and getApertureBallRect then use the view center.
     */
    private int mFocusX = -1;
    private int mFocusY = -1;
    private int mMeteringX = -1;
    private int mMeteringY = -1;
    /**
     * Pixel band reserved around the focus square for the aperture text, also kept as a margin
     * from the view edges in getBounds.
     */
    private int mApertureTextHeight = 48;
    /**
     * Copies made with MotionEvent.obtain: the down event is the origin for the move threshold,
     * and the move event is the previous position for relative drags and axis checks.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mCurrentMoveEvent;
    /**
     * Screen point of the track end where mBallMovingDistance is 0; null until
     * updateReferenceZeroPoint first runs with the ball shown.
     */
    private FloatPoint mReferenceZeroPoint;

    /**
     * Resources and dimensions are read first, then the animator sets are built and wired by
     * initAnimation, and only then does the view add itself to the camera context's listeners, so
     * no callback reaches it before its animators exist.
     */
    public WideApertureAutoFocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCameraContext = ((CameraActivity) mContext).getCameraContext();
        mMeteringSeparateStateParameter = mCameraContext.getParameter(MeteringSeparateStateParameter.class);
        mWideApertureIndicatorShowFirstTimeParameter = mCameraContext
                .getParameter(WideApertureIndicatorShowFirstTimeParameter.class);
        mFocusingDrawable = getResources().getDrawable(2130837838);
        mFocusedDrawable = getResources().getDrawable(2130837837);
        mFocusFailedDrawable = getResources().getDrawable(2130837836);
        mMeteringDrawable = getResources().getDrawable(2130837840);
        mApertureBallDrawable = getResources().getDrawable(2130837843);
        mWideApertureLeafDrawer = new WideApertureLeafDrawer();
        mFocusAreaWidth = mFocusedDrawable.getIntrinsicWidth();
        DISTANCE = AppUtil.getDimensionPixelSize(2131427413);
        BALL_PRESS_AREA_HORIZONTAL = AppUtil.getDimensionPixelSize(2131427419);
        BALL_PRESS_AREA_VERTICAL = AppUtil.getDimensionPixelSize(2131427418);
        BALL_LINE_PRESS_AREA = AppUtil.getDimensionPixelSize(2131427420);
        MOVE_THRESHOLD = AppUtil.getDimensionPixelSize(2131427424);
        mTotalLength = AppUtil.getDimensionPixelSize(2131427422);
        mBallToLineLength = AppUtil.getDimensionPixelSize(2131427423);

        AnimatorSet inFocusAnimatorSet = AppUtil
                .getAnimatorSetWithInterpolate(2131034122, 2130968578);

        AnimatorSet outFocusAnimatorSet = AppUtil
                .getAnimatorSetWithInterpolate(2131034123, 2130968579);

        // The two inflated sets play one after the other inside a single set, so one cancel stops
        // both and one cancel listener covers them.
        mFocusingAnimation = new AnimatorSet();
        mFocusingAnimation.playSequentially(inFocusAnimatorSet, outFocusAnimatorSet);
        mTouchFocusedAnimation = AppUtil.getAnimatorSetWithInterpolate(2131034124,
                2130968579);

        mAutoFocusedAnimation = AppUtil.getAnimatorSetWithInterpolate(2131034119,
                2130968579);

        mIndicatorShowFirstTimeAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                2131034117);
        mFocusFailedAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                2131034120);
        mFocusMeteringAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                2131034121);
        mApertureReshowAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                2131034125);

        mBallSmoothAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                2131034112);
        // Has to follow the creation of every set above, since it attaches listeners and the
        // target to each of them.
        initAnimation();

        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addMenuParameterInitializeListener(this);
        ((CameraListener) mCameraContext).addCaptureModeSwitchEventListener(this);
    }

    /**
     * Public so that property animators targeting this view can set it; it only stores the value,
     * and the redraw comes from mUpdateListener.
     */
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
     * Interpolates the glide as start plus fraction times delta; for example a start of 40, a
     * delta of 60 and a fraction of 0.5 put the ball at 70.
     */
    public void setSmoothDelta(float smoothDelta) {
        mSmoothDelta = smoothDelta;
        mBallMovingDistance = mBallSmoothStartDistance
                + smoothDelta * mBallSmoothDistanceDelta;
    }

    public float getSmoothDelta() {
        return mSmoothDelta;
    }

    /**
     * Every set gets the invalidate listener and this view as its target; the end or cancel
     * listeners added here decide what follows each phase.
     */
    private void initAnimation() {
        initFocusingAnimation();
        initFocusedAnimation();
        initFocuedFailed();
        initReshowFoucsAnimation();
        initBallSmoothAnimation();
        initShowIndicatorFirstTimeAnimation();
    }

    /**
     * When the glide ends, the final offset is committed as an aperture index and the reshow
     * animation starts; its own end listener then decides whether to hide.
     */
    private void initBallSmoothAnimation() {
        registerAnimatorListenr(mBallSmoothAnimation);
        mBallSmoothAnimation.setTarget(this);
        mBallSmoothAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAperturePara();
                mApertureReshowAnimation.start();
            }
        });
    }

    /**
     * Ends the first-time hint: restores full alpha and, unless the user is touching or dragging
     * the ball, stores "off" in the first-time parameter and hides. During a gesture the ball
     * stays up until that gesture ends.
     */
    private void initShowIndicatorFirstTimeAnimation() {
        registerAnimatorListenr(mIndicatorShowFirstTimeAnimation);
        mIndicatorShowFirstTimeAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mIndicatorShowFirstTimeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setFocusAlpha(1f);
                if (mWideApertureIndicatorShowFirstTimeParameter != null
                        && !mBallHasBeenTouched
                        && !mBallLineHasBeenTouched
                        && !mIsBallOperatingOutOfHotArea) {
                    mWideApertureIndicatorShowFirstTimeParameter.set("off");
                    mCameraContext.setParameter(mWideApertureIndicatorShowFirstTimeParameter, true);
                    mDisappear.run();

                }
            }
        });
    }

    /**
     * A failed focus hides the indicator when its animation ends, while the metering-separate
     * result only restores full alpha and scale, so both markers stay on screen.
     */
    private void initFocuedFailed() {
        registerAnimatorListenr(mFocusFailedAnimation);
        mFocusFailedAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mFocusFailedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDisappear.run();
            }
        });

        registerAnimatorListenr(mFocusMeteringAnimation);
        mFocusMeteringAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mFocusMeteringAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setFocusAlpha(1f);
                setFocusScale(1f);
            }
        });
    }

    /**
     * After touch focus the indicator hides and focus unlocks unless a ball gesture is under way.
     * The auto-focus result hides with no unlock check because _showAutoFocusSuccess never calls
     * showApertureBall.
     */
    private void initFocusedAnimation() {
        registerAnimatorListenr(mTouchFocusedAnimation);
        mTouchFocusedAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mTouchFocusedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mBallHasBeenTouched && !mBallLineHasBeenTouched && !mIsBallOperatingOutOfHotArea) {
                    mDisappear.run();
                    if (mFocusHasBeenLocked) {
                        ((CameraActivity) getContext()).getCameraContext().unlockFocus();
                        mFocusHasBeenLocked = false;
                    }
                }
            }
        });

        registerAnimatorListenr(mAutoFocusedAnimation);
        mAutoFocusedAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mAutoFocusedAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDisappear.run();
            }
        });
    }

    /**
     * A cancel leaves scale and alpha at whatever frame the animators reached, so they are reset
     * here for the drawable that replaces the focusing one.
     */
    private void initFocusingAnimation() {
        registerAnimatorListenr(mFocusingAnimation);
        mFocusingAnimation.setTarget(WideApertureAutoFocusIndicator.this);
        mFocusingAnimation.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                setFocusAlpha(1f);
                setFocusScale(1f);
            }
        });
    }

    /**
     * Runs after a ball gesture or glide: unless a new gesture has begun, focus is unlocked and
     * Disappear then hides the ball and square.
     */
    private void initReshowFoucsAnimation() {
        registerAnimatorListenr(mApertureReshowAnimation);
        mApertureReshowAnimation.setTarget(this);
        mApertureReshowAnimation.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                setFocusAlpha(1f);
                if (!mBallHasBeenTouched && !mBallLineHasBeenTouched && !mIsBallOperatingOutOfHotArea) {
                    if (mFocusHasBeenLocked) {
                        ((CameraActivity) getContext()).getCameraContext().unlockFocus();
                        mFocusHasBeenLocked = false;
                    }
                    mDisappear.run();
                }
            }
        });
    }

    /**
     * Recurses into nested sets so every ValueAnimator leaf, ObjectAnimator included as a
     * subclass, invalidates the view on each frame; the sets themselves are not value animators
     * and get no update listener.
     */
    private void registerAnimatorListenr(final AnimatorSet animatorSet) {
        final ArrayList<Animator> animators = animatorSet.getChildAnimations();
        for (final Animator animator : animators) {
            if (animator instanceof AnimatorSet)
                registerAnimatorListenr((AnimatorSet) animator);
            if (animator instanceof ValueAnimator)
                ((ValueAnimator) animator).addUpdateListener(mUpdateListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initAnimation registers it, even though it is declared further down.
     */
    ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    /**
     * Consumes the press only when it actually separates focus from metering. It refuses during a
     * ball gesture, when already separated, and when MeteringSeparateParameter is missing or
     * "off"; the blocked rects are rebuilt first because controls may have moved since the last
     * press.
     */
    @Override
    public boolean onLongPress(int x, int y) {
        if (mBallHasBeenTouched || mBallLineHasBeenTouched) {
            return false;
        }
        if (mIsMeteringSeparate) {
            return false;
        }
        if (mCameraContext.getCurrentParameter(MeteringSeparateParameter.class) == null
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

    /**
     * getViewRect gives null for views absent from the layout, and those nulls count as misses in
     * isInside. The extra rect spans from the top of the shutter button down to the top of the
     * mode control, and the last one covers the strip below the default display height; a 1920
     * default height on a 2040 full screen blocks y 1920 to 2040 across the width.
     */
    private void initializeMutualRectSet() {
        // Initialize RectSet for detecting interruption in onMove.
        // All views on the top of WideApertureAutoFocusIndicator should be put in RectSet.
        mMutualRectSet.clear();
        mMutualRectSet.add(getViewRect(R.id.btn_reset_focus));
        mMutualRectSet.add(getViewRect(R.id.btn_enlight));
        mMutualRectSet.add(getViewRect(R.id.btn_lock_aexf));
        mMutualRectSet.add(getViewRect(R.id.btn_lock_exposure));
        mMutualRectSet.add(getViewRect(R.id.btn_exit_beauty));
        mMutualRectSet.add(getViewRect(R.id.btn_capture));
        mMutualRectSet.add(getViewRect(R.id.btn_beauty));
        mMutualRectSet.add(getViewRect(R.id.btn_camera));

        Rect shutterButtonRect = getViewRect(R.id.btn_capture);
        Rect modeBtnRect = getViewRect(R.id.btn_mode);
        mMutualRectSet.add(new Rect(shutterButtonRect.left, shutterButtonRect.top, shutterButtonRect.right,
                modeBtnRect.top));

        Size screenPixel = ActivityUtil.getDefaultDisplaySize(mCameraContext.getActivity());
        Size fullScreenPixel = AppUtil.getScreenPixel();
        mMutualRectSet.add(new Rect(0, screenPixel.mHeight, fullScreenPixel.mWidth,
                fullScreenPixel.mHeight));
    }

    /**
     * Returns the view's rect in screen coordinates from getLocationOnScreen, or null when the
     * activity has no view with that id.
     */
    private Rect getViewRect(int resId) {
        Rect rect = null;
        View view = ((Activity) mContext).findViewById(resId);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
        return rect;
    }

    /**
     * A point is usable only outside every blocked rect and outside the mode switcher, which may
     * be wrapped in a Menu or be the Switcher itself; any other view at that id adds no check.
     */
    private boolean isMoveAvailable(int x, int y) {
        for (Rect rect : mMutualRectSet) {
            if (isInside(x, y, rect)) {
                return false;
            }
        }

        Switcher captureModeSwitch = null;
        View captureModeSwitchView = getRootView().findViewById(R.id.btn_mode);
        if (captureModeSwitchView instanceof Menu) {
            View childView = ((Menu) captureModeSwitchView).getView();
            if (childView instanceof Switcher) {
                captureModeSwitch = (Switcher) childView;
            }
        } else if (captureModeSwitchView instanceof Switcher) {
            captureModeSwitch = (Switcher) captureModeSwitchView;
        }

        if ((captureModeSwitch != null) && captureModeSwitch.isInRect(x, y)) {
            return false;
        }
        return true;
    }

    /**
     * Only a drag that starts inside the focus or metering square, at scale 1, is taken while
     * separated. When the point lies in both squares the metering marker wins, since
     * mIsMeteringMove is computed from the metering square alone.
     */
    @Override
    public boolean onMoveBegin(int x, int y) {
        if (!mIsMeteringSeparate) {
            return false;
        }

        if (isInside(x, y, getBounds(mFocusX, mFocusY, 1.0F)) || isInside(x, y, getBounds(mMeteringX, mMeteringY, 1.0F))) {
            mIsMeteringMove = isInside(x, y, getBounds(mMeteringX, mMeteringY, 1.0F));
            return true;
        } else {
            return false;
        }

    }

    /**
     * Measures only along the track axis, Y in portrait and X otherwise. With a threshold of 10, a
     * down at y 500 and a current y of 489 differ by 11, enough in portrait.
     */
    private boolean isMoveEnough(int eventX, int eventY, int currentX, int currentY) {
        boolean ret = false;
        if (isScreenPortrait()) {
            if (Math.abs(eventY - currentY) >= MOVE_THRESHOLD) {
                ret = true;
            }
        } else {
            if (Math.abs(eventX - currentX) >= MOVE_THRESHOLD) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Moves the chosen marker with the finger without telling the listener; a point over a blocked
     * area is rejected and leaves the marker where it was.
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
     * Reports the final position; if the release point is blocked, the stored position, which is
     * the last point onMove accepted, is reported instead so the area snaps back there.
     */
    @Override
    public void onMoveEnd(int x, int y) {
        if (mIsMeteringMove) {
            if (!isMoveAvailable(x, y)) {
                // If the pressed point is not available when onScroll end, then back to the
                // original position.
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
     * A tap while separated joins the markers again at the tap point.
     */
    @Override
    public void onSingleTapUp(int x, int y) {
        if (mIsMeteringSeparate) {
            showMeteringUnified(x, y);
        }
    }

    @Override
    public void onShow() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Clears synchronously, unlike clear, which posts, and then changes visibility through the
     * activity.
     */
    @Override
    public void onHide() {
        _clear();
        ((CameraActivity) getContext()).setVisibility(this, View.INVISIBLE);
    }

    /**
     * Because && binds tighter than ||, a camera-id change always clears, while an
     * AutoFocusMoveShowParameter that says not to show clears only when the first-time flag exists
     * and is not "on", so the first-time hint survives it.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean applied) {
        if (parameter instanceof CameraIdParameter
                || parameter instanceof AutoFocusMoveShowParameter &&
                !((AutoFocusMoveShowParameter) parameter).needShow() &&
                mWideApertureIndicatorShowFirstTimeParameter != null
                && !"on".equals(mWideApertureIndicatorShowFirstTimeParameter.get())) {
            clear();
        }

        // An orientation change recomputes the track end and, if a ball drag had passed the
        // threshold, aborts it: hides, clears the gesture flags and releases the focus lock, since
        // the recomputed track no longer matches the finger's start.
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

        // While metering is separated, some parameter changes bring it back to unified.
        if (mIsMeteringSeparate) {
            if (parameter instanceof UiDisplayEventParameter
                    && (Integer) parameter.get() == 1) {
                showMeteringUnified(-1, -1);
            }
            // Precedence again decides: ApertureBallShowParameter rejoins only when "on",
            // MeteringSeparateParameter only when "off", and a capture-mode or preview-size change
            // with any value.
            if ((parameter instanceof MeteringSeparateParameter && parameter.get().equals("off"))
                    || parameter instanceof CaptureModeParameter
                    || parameter instanceof PreviewSizeParameter
                    || parameter instanceof ApertureBallShowParameter
                    && "on".equals(parameter.get())) {
                showMeteringUnified(-1, -1);
            }
            // While separated, the ball drawable follows the focus mode: shown for "auto", removed
            // for anything else.
            if (parameter instanceof FocusParameter) {
                if ("auto".equals(parameter.get())) {
                    mApertureBallOperationDrawable = mApertureBallDrawable;
                } else {
                    mApertureBallOperationDrawable = null;
                }
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureStart() {
    }

    /**
     * Drawing stays blocked from capture stop until onCaptureFinished. Rejoining has to run on the
     * main thread because showMeteringUnified invalidates the view, which Android allows only
     * there, so it goes through runOnUiThread when this callback arrives elsewhere.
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
                // Sometimes the focusMeterSeparate is not on main thread. Make sure the bellow
                // code is executed on main thread.
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMeteringUnified(-1, -1);
                    }
                });
            }
        }
    }

    /**
     * Unblocks drawing without invalidating; the indicator reappears with the next redraw from any
     * source.
     */
    @Override
    public void onCaptureFinished() {
        setBlockDraw(false);
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onFakeDataReport(int stage, int captureCount) {
    }

    /**
     * Returns to idle and drops the focus drawable and ball, which hides everything except a
     * separated metering marker; it also unregisters the preview touch delegate slot that
     * showApertureBall registered.
     */
    private class Disappear implements Runnable {
        @Override
        public void run() {
            mState = 0;
            mIsFocusResultShow = false;
            mFocusDrawble = null;
            mBallHasBeenOperated = false;
            mApertureBallOperationDrawable = null;
            ((CameraActivity) getContext()).unRegisterPreviewTouchEventDelegate(4);
            invalidate();
        }
    }

    /**
     * Each cancel helper acts only on a running set. Cancelling a running Animator calls
     * onAnimationCancel and then onAnimationEnd, so the end listeners above still run and may hide
     * the indicator unless a gesture flag is already set.
     */
    private void cancelFocusAnimation() {
        if (mFocusAnimation != null && mFocusAnimation.isRunning()) {
            mFocusAnimation.cancel();
        }
    }

    private void cancelReshowFocusAnimation() {
        if (mApertureReshowAnimation != null && mApertureReshowAnimation.isRunning()) {
            mApertureReshowAnimation.cancel();
        }
    }

    private void cancelBallSmoothAnimation() {
        if (mBallSmoothAnimation != null && mBallSmoothAnimation.isRunning()) {
            mBallSmoothAnimation.cancel();
        }
    }

    private void cancelFirstFocusAnimation() {
        if (mIndicatorShowFirstTimeAnimation != null && mIndicatorShowFirstTimeAnimation.isRunning()) {
            mIndicatorShowFirstTimeAnimation.cancel();
        }
    }

    /**
     * Ignored while focusing is in progress. A null listener allows the split and a non-null one
     * can veto it by returning false; both markers then start at the press point, the ball is
     * removed and the focus marker shows the focusing drawable.
     */
    private void showMeteringSeparate(int x, int y) {
        if (mState == 1) {
            return;
        }
        if (mListener == null || mListener.onMeteringSeparate(x, y)) {
            mApertureBallOperationDrawable = null;
            if (mMeteringSeparateStateParameter != null) {
                mMeteringSeparateStateParameter.set("on");
                mCameraContext.setParameter(mMeteringSeparateStateParameter, true);
                mIsMeteringSeparate = true;
                setFocusPos(x, y);
                mFocusDrawble = mFocusingDrawable;
                setMeteringPos(mFocusX, mFocusY);
                invalidate();
            }
        }
    }

    /**
     * While focusing is in progress the focus drawable and position are kept; otherwise the
     * drawable is removed and the focus point set to (x, y), where (-1, -1) means the view center.
     * Without the state parameter neither the separate flag nor the listener changes.
     */
    private void showMeteringUnified(int x, int y) {
        if (mState != 1) {
            mFocusDrawble = null;
            setFocusPos(x, y);
        }
        if (mMeteringSeparateStateParameter != null) {
            mMeteringSeparateStateParameter.set("off");
            mCameraContext.setParameter(mMeteringSeparateStateParameter, true);
            mIsMeteringSeparate = false;
            invalidate();
            if (mListener != null) {
                mListener.onMeteringUnified(x, y);
            }
        }
    }

    @Override
    public int getSize() {
        return mFocusAreaWidth;
    }

    private String getApertureText() {
        ApertureValueParameter apertureParam = mCameraContext
                .getParameter(ApertureValueParameter.class);
        return apertureParam == null ? null : apertureParam.getShowingValue();
    }

    /**
     * The text box sits directly above the square, mApertureTextHeight tall; at scale 1 its
     * bottom, bounds.bottom minus mFocusAreaWidth, equals bounds.top. The baseline centers the
     * glyphs in the box and lifts them 5 pixels: for a box from 100 to 148 with font top -30 and
     * bottom 8, (48 - 8 - 30) / 2 is 5, and 100 + 5 + 30 - 5 gives 130.
     */
    private void drawApertureValue(Canvas canvas) {
        if (mApertureBallOperationDrawable != null) {
            Rect bounds = initFocusBounds(mFocusScale);
            Rect textRect = new Rect(bounds.left, bounds.top - mApertureTextHeight, bounds.right, bounds.bottom
                    - mFocusAreaWidth);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int textColor = AppUtil.getColor(2131296258);
            String focusText = getApertureText();
            paint.setColor(textColor);
            paint.setTextSize(mContext.getResources().getDimension(2131427414));
            paint.setAlpha((int) (mFocusAlpha * 255));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int baseline = (int) (textRect.top
                    + (textRect.bottom - textRect.top - fontMetrics.bottom + fontMetrics.top) / 2.0
                    - fontMetrics.top - 5.0);
            int textCenterX = textRect.centerX();
            if (isScreenPortrait()) {
                // For portrait, we don't need to rotate the Canvas.
                canvas.drawText(focusText, textCenterX, baseline, paint);
            } else {
                // In landscape the text sits in a box beside the square instead, to its right for
                // 270 and to its left otherwise; the canvas turns by 360 minus the orientation
                // about that box's center, 90 degrees for 270 and 270 for 90, and turns back
                // afterwards so later drawing is unaffected.
                ScreenOrientationParameter orientationParam = mCameraContext
                        .getParameter(ScreenOrientationParameter.class);
                if (orientationParam != null) {
                    int orientation = orientationParam.get();
                    Rect rotateRect;
                    int rotateBaseline;
                    int rotateCenterX;
                    if (orientation == 270) {
                        rotateRect = new Rect(bounds.right, bounds.top, bounds.right + mApertureTextHeight,
                                bounds.bottom);
                        rotateBaseline = (int) (rotateRect.top
                                + (rotateRect.bottom - rotateRect.top - fontMetrics.bottom + fontMetrics.top) / 2.0
                                - fontMetrics.top - 5.0);
                        rotateCenterX = rotateRect.centerX();
                    } else {
                        rotateRect = new Rect(bounds.left - mApertureTextHeight, bounds.top, bounds.left,
                                bounds.bottom);
                        rotateBaseline = (int) (rotateRect.top
                                + (rotateRect.bottom - rotateRect.top - fontMetrics.bottom + fontMetrics.top) / 2.0
                                - fontMetrics.top - 5.0);
                        rotateCenterX = rotateRect.centerX();
                    }
                    canvas.rotate((360 - orientation), rotateRect.centerX(), rotateRect.centerY());
                    canvas.drawText(focusText, rotateCenterX, rotateBaseline, paint);
                    canvas.rotate(-(360 - orientation), rotateRect.centerX(), rotateRect.centerY());
                }
            }
        }
    }

    /**
     * super.onDraw runs even when blocked, so a blocked frame is blank. Items are painted in the
     * order square, focusing overlay, text, track, ball, leaves, each covering the earlier ones,
     * and the metering marker is drawn whether or not a focus drawable exists.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlocked) {
            return;
        }
        if (mFocusDrawble != null) {
            // initFocusBounds also writes the clamped center back into mFocusX and mFocusY, so the
            // ball and leaves drawn after it use that clamped point.
            Rect bounds = initFocusBounds(mFocusScale);
            mFocusDrawble.setBounds(bounds);
            mFocusDrawble.setAlpha((int) (255 * mFocusAlpha));
            mFocusDrawble.draw(canvas);
            boolean isFocusing = mIsFocusResultShow;
            if (isFocusing) {
                mFocusingDrawable.setBounds(bounds);
                mFocusingDrawable.setAlpha((int) (255 * mFocusingAlpha));
                mFocusingDrawable.draw(canvas);
            }

            drawApertureValue(canvas);
            drawBallLine(canvas);
            drawApertureBall(canvas);
            drawApertureLeaf(canvas);
        }
        if (mIsMeteringSeparate) {
            Rect bounds = initMeteringBounds();
            mMeteringDrawable.setBounds(bounds);
            mMeteringDrawable.draw(canvas);
        }
    }

    /**
     * Ratio of ball offset to track length, 0 at the track end and 1 at the far end; an offset of
     * 150 on a 300 track gives 0.5.
     */
    private void drawApertureLeaf(Canvas canvas) {
        if (mApertureBallOperationDrawable != null) {
            mApertureRatio = Math.abs(mBallMovingDistance) / mTotalLength;
            int alpha = (int) (mFocusAlpha * 255);
            mWideApertureLeafDrawer.drawApertureLeaf(canvas, mApertureRatio, mFocusX, mFocusY, alpha);
        }
    }

    private void drawApertureBall(Canvas canvas) {
        if (mApertureBallOperationDrawable != null) {
            Rect bounds = getApertureBallRect();
            mApertureBallOperationDrawable.setBounds(bounds);
            mApertureBallOperationDrawable.setAlpha((int) (mFocusAlpha * 255));
            mApertureBallOperationDrawable.draw(canvas);
        }
    }

    /**
     * Draws the track as two segments, one from each side of the ball after a mBallToLineLength
     * gap, out to the track ends centered on the focus square. For 0 and 180 the track is
     * vertical; for 90 and any other orientation it is horizontal, with the two ends swapped
     * between them. Line alpha is 80 percent of the focus alpha.
     */
    private void drawBallLine(Canvas canvas) {
        if (mApertureBallOperationDrawable != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(AppUtil.getColor(2131296258));
            paint.setAlpha((int) (mFocusAlpha * 255 * 0.8));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2f);
            float startX1;
            float startY1;
            float stopX1;
            float stopY1;
            float startX2;
            float startY2;
            float stopX2;
            float stopY2;

            Rect ballRect = getApertureBallRect();

            ScreenOrientationParameter orientationParam = mCameraContext
                    .getParameter(ScreenOrientationParameter.class);
            if (orientationParam == null) {
                return;
            }
            int orientation = orientationParam.get();
            if (orientation == 0 || orientation == 180) {
                startX1 = ballRect.centerX();
                startY1 = ballRect.top - mBallToLineLength;
                stopX1 = ballRect.centerX();
                stopY1 = initFocusBounds(mFocusScale).centerY()
                        - mTotalLength / 2;

                startX2 = ballRect.centerX();
                startY2 = ballRect.bottom + mBallToLineLength;
                stopX2 = ballRect.centerX();
                stopY2 = initFocusBounds(mFocusScale).centerY()
                        + mTotalLength / 2;
            } else if (orientation == 90) {
                startX1 = ballRect.left - mBallToLineLength;
                startY1 = ballRect.centerY();
                stopX1 = initFocusBounds(mFocusScale).centerX()
                        - mTotalLength / 2;
                stopY1 = ballRect.centerY();

                startX2 = ballRect.right + mBallToLineLength;
                startY2 = ballRect.centerY();
                stopX2 = initFocusBounds(mFocusScale).centerX()
                        + mTotalLength / 2;
                stopY2 = ballRect.centerY();
            } else {
                startX1 = ballRect.right + mBallToLineLength;
                startY1 = ballRect.centerY();
                stopX1 = initFocusBounds(mFocusScale).centerX()
                        + mTotalLength / 2;
                stopY1 = ballRect.centerY();

                startX2 = ballRect.left - mBallToLineLength;
                startY2 = ballRect.centerY();
                stopX2 = initFocusBounds(mFocusScale).centerX()
                        - mTotalLength / 2;
                stopY2 = ballRect.centerY();
            }

            // A segment is drawn only when its start lies on the track: with a 300 track ending at
            // y 800, a 40-high ball centered at 520 and a 10 gap, the upper start at 490 is 310
            // above 800, past the track, and is skipped, while the lower start at 550 is drawn
            // down to 800.
            if (isNeedDrawLine(startX1, startY1, orientation)) {
                canvas.drawLine(startX1, startY1, stopX1, stopY1, paint);
            }
            if (isNeedDrawLine(startX2, startY2, orientation)) {
                canvas.drawLine(startX2, startY2, stopX2, stopY2, paint);
            }
        }
    }

    /**
     * The start has to lie strictly between the zero point and one track length from it, on the
     * side toward which the offset moves the ball: above for 0 and 180, to the left for 90, to the
     * right otherwise.
     */
    private boolean isNeedDrawLine(float lineStartX, float lineStartY, int orientation) {
        boolean isNeedDraw = false;
        if (orientation == 0 || orientation == 180) {
            if (lineStartY - mReferenceZeroPoint.pointY < 0 &&
                    lineStartY - mReferenceZeroPoint.pointY > -mTotalLength) {
                isNeedDraw = true;
            }
        } else if (orientation == 90) {
            if (lineStartX - mReferenceZeroPoint.pointX < 0 &&
                    lineStartX - mReferenceZeroPoint.pointX > -mTotalLength) {
                isNeedDraw = true;
            }
        } else {
            if (lineStartX - mReferenceZeroPoint.pointX > 0 &&
                    lineStartX - mReferenceZeroPoint.pointX < mTotalLength) {
                isNeedDraw = true;
            }
        }
        return isNeedDraw;
    }

    /**
     * The ball's rect is grown by the press margins, with horizontal and vertical margins swapped
     * in landscape so each stays tied to the same direction relative to the track. Rect.contains
     * excludes the right and bottom edges.
     */
    private boolean isApertureBallTouched(int x, int y) {
        boolean touched = false;
        Rect ballRect = getApertureBallRect();
        int left;
        int right;
        int top;
        int bottom;
        if (isScreenPortrait()) {
            left = ballRect.left - BALL_PRESS_AREA_HORIZONTAL;
            right = ballRect.right + BALL_PRESS_AREA_HORIZONTAL;
            top = ballRect.top - BALL_PRESS_AREA_VERTICAL;
            bottom = ballRect.bottom + BALL_PRESS_AREA_VERTICAL;
        } else {
            left = ballRect.left - BALL_PRESS_AREA_VERTICAL;
            right = ballRect.right + BALL_PRESS_AREA_VERTICAL;
            top = ballRect.top - BALL_PRESS_AREA_HORIZONTAL;
            bottom = ballRect.bottom + BALL_PRESS_AREA_HORIZONTAL;
        }

        Rect enlargeRect = new Rect(left, top, right, bottom);
        if (enlargeRect.contains(x, y)) {
            touched = true;
        }
        return touched;
    }

    /**
     * Here the square's top-left is clamped to the view edges with no text margin. In portrait the
     * ball sits DISTANCE to the right of the square if it fits, else to the left, and rises as the
     * offset grows: in a 1080-wide view, a 120 square at x 540 with a 60 ball and DISTANCE 40
     * gives 480 + 120 + 40 + 60 = 700, which fits, so left is 610. In landscape it sits below or
     * above the square and slides sideways with the offset.
     */
    private Rect getApertureBallRect() {
        int x = mFocusX;
        int y = mFocusY;
        int left;
        int top;
        if (x < 0) {
            x = getWidth() / 2;
        }
        if (y < 0) {
            y = getHeight() / 2;
        }

        int centerX = Util.clamp(x - (mFocusAreaWidth / 2), 0, getWidth() - mFocusAreaWidth);
        int centerY = Util.clamp(y - (mFocusAreaWidth / 2), 0, getHeight() - mFocusAreaWidth);
        ScreenOrientationParameter orientationParam = mCameraContext.getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return new Rect(0, 0, 0, 0);
        }
        int orientation = orientationParam.get();
        if (isScreenPortrait()) {
            if (centerX + mFocusAreaWidth + DISTANCE + mApertureBallDrawable.getIntrinsicWidth() <= getWidth()) {
                left = centerX + mFocusAreaWidth + DISTANCE - mApertureBallDrawable.getIntrinsicWidth()
                        / 2;
            } else {
                left = centerX - DISTANCE - mApertureBallDrawable.getIntrinsicWidth() / 2;
            }
            top = (int) (centerY + mFocusAreaWidth / 2.0f
                    - mApertureBallDrawable.getIntrinsicHeight() / 2.0f
                    + mTotalLength / 2.0f - mBallMovingDistance);
        } else if (orientation == 270) {
            if ((centerY + mFocusAreaWidth + DISTANCE
                    + mApertureBallDrawable.getIntrinsicHeight()) >= getHeight()) {
                top = centerY - DISTANCE - mApertureBallDrawable.getIntrinsicHeight() / 2;
            } else {
                top = centerY + DISTANCE + mFocusAreaWidth
                        - mApertureBallDrawable.getIntrinsicHeight() / 2;
            }
            left = (int) (centerX + mFocusAreaWidth / 2
                    - mApertureBallDrawable.getIntrinsicWidth() / 2
                    - mTotalLength / 2 + mBallMovingDistance);
        } else {
            if ((centerY - DISTANCE - mApertureBallDrawable.getIntrinsicHeight()) < 0) {
                top = centerY + mFocusAreaWidth + DISTANCE
                        - mApertureBallDrawable.getIntrinsicHeight() / 2;
            } else {
                top = centerY - DISTANCE - mApertureBallDrawable.getIntrinsicHeight() / 2;
            }
            left = (int) (centerX + mFocusAreaWidth / 2
                    - mApertureBallDrawable.getIntrinsicWidth() / 2
                    + mTotalLength / 2 - mBallMovingDistance);
        }
        return new Rect(left, top, left + mApertureBallDrawable.getIntrinsicWidth(), top
                + mApertureBallDrawable.getIntrinsicHeight());
    }

    /**
     * A missing parameter counts as landscape, so the landscape branches run.
     */
    private boolean isScreenPortrait() {
        ScreenOrientationParameter orientationParam = mCameraContext.getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return false;
        }
        return orientationParam.isScreenPortrait();
    }

    /**
     * A null point stands for focus without a touch location, which leaves the indicator at the
     * view center.
     */
    @Override
    public void showStart(final Point touchPoint) {
        post(new Runnable() {
            @Override
            public void run() {
                _showStart(touchPoint);
            }
        });
    }

    /**
     * The hide check runs on the caller's thread before posting, reading the focus point left by
     * the last _showStart.
     */
    @Override
    public void showAutoFocusSuccess(final boolean timeout) {
        if (needHideAutoFocusMoveIndicator()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                _showAutoFocusSuccess(timeout);
            }
        });
    }

    @Override
    public void showTouchFocusSuccess(final boolean timeout) {
        if (needHideAutoFocusMoveIndicator()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                _showTouchFocusSuccess(timeout);
            }
        });
    }

    /**
     * Hides when the parameter is missing, or when no focus point was set and the parameter says
     * not to show; a focus with a touch point is shown whenever the parameter exists.
     */
    private boolean needHideAutoFocusMoveIndicator() {
        AutoFocusMoveShowParameter parameter = mCameraContext.getParameter(AutoFocusMoveShowParameter.class);
        if (parameter == null) {
            return true;
        }
        if (mFocusX == -1 && mFocusY == -1 && !parameter.needShow()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new touch first clears the previous indicator, which resets mState to 0 so the focusing
     * animation restarts. A start without a point clears only when the first-time flag exists and
     * is not "on", so it does not cancel the first-time animation or remove its ball.
     */
    private void _showStart(Point touchPoint) {
        if (touchPoint == null) {
            mFocusX = -1;
            mFocusY = -1;
        } else {
            mFocusX = touchPoint.x;
            mFocusY = touchPoint.y;
        }

        if (touchPoint != null
                || (mWideApertureIndicatorShowFirstTimeParameter != null
                && !"on".equals(mWideApertureIndicatorShowFirstTimeParameter
                        .get())
                )) {
            _clear();
        }

        // Must come after the point is stored, because the check looks for the -1 position.
        if (needHideAutoFocusMoveIndicator()) {
            return;
        }
        if (mState == 0 && !mBlocked) {
            mState = 1;
            mFocusDrawble = mFocusingDrawable;

            cancelFocusAnimation();
            mFocusAnimation = mFocusingAnimation;
            mFocusAnimation.start();
        }
    }

    /**
     * The metering, failed, touch and auto result sets are reached here only through
     * mFocusAnimation, the last one started.
     */
    private void cancelAnimations() {
        cancelFocusAnimation();
        cancelReshowFocusAnimation();
        cancelBallSmoothAnimation();
        cancelFirstFocusAnimation();
    }

    /**
     * The ball needs both parameters, the wide-aperture capture mode, "auto" focus, joined markers
     * and touch snapshot "off"; a false result still leaves the focus lock from showApertureBall
     * in place.
     */
    private boolean needShowApertureBall() {
        CaptureModeParameter captureModeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        TouchSnapshotParameter touchSnapshotParameter = mCameraContext
                .getParameter(TouchSnapshotParameter.class);
        boolean isNeedShowBall = false;
        if (captureModeParameter != null && touchSnapshotParameter != null) {
            isNeedShowBall = !VideoMode.class.getName().equals(captureModeParameter.get())
                    && !OcrMode.class.getName().equals(captureModeParameter.get())
                    && isTouchFocus() && !mIsMeteringSeparate
                    && "off".equals(touchSnapshotParameter.get())
                    && WideApertureMode.class.getName().equals(captureModeParameter.get());
        }
        return isNeedShowBall;
    }

    private boolean isTouchFocus() {
        FocusParameter parameter = mCameraContext.getParameter(FocusParameter.class);
        return parameter != null && "auto".equals(parameter.get());
    }

    /**
     * Only from the focusing state. The offset is set from the current aperture before the ball is
     * shown, and the track end is computed last because updateReferenceZeroPoint does nothing
     * until showApertureBall has set the ball drawable.
     */
    private void _showTouchFocusSuccess(boolean timeout) {
        if (mState == 1 && !mBlocked) {
            mState = 2;
            doAfterFocusSuccess(timeout, true);
            updateBallMovingDistance();
            showApertureBall();
            updateReferenceZeroPoint();
        }
    }

    /**
     * Shows the ball centered on the view with the focused square and the first-time animation,
     * without changing mState or locking focus. The flag becomes "on" on each call whatever it
     * held. Cancelling the other sets first lets any hide their end listeners trigger happen
     * before the ball is set up, not after.
     */
    private void showWideApertureIndicatorFirstTime() {
        if (mWideApertureIndicatorShowFirstTimeParameter != null) {
            mWideApertureIndicatorShowFirstTimeParameter.set("on");
            mCameraContext.setParameter(mWideApertureIndicatorShowFirstTimeParameter, true);
            cancelAnimations();
            invalidate();
            mIsFocusResultShow = true;
            mIndicatorShowFirstTimeAnimation.start();
            updateBallMovingDistance();
            showApertureBallFirstTime();
            updateReferenceZeroPoint();
        }
    }

    /**
     * Converts the current aperture ratio into an offset; a ratio of 0.25 on a 300 track gives
     * 225. Nothing changes when the parameter is missing.
     */
    private void updateBallMovingDistance() {
        ApertureValueParameter parameter = mCameraContext.getParameter(ApertureValueParameter.class);
        if (parameter != null) {
            mApertureRatio = parameter.getCurrentRatio();
            mBallMovingDistance = mTotalLength * (1f - mApertureRatio);
        }
    }

    /**
     * The zero point is the track end where the offset is 0: below the square for 0 and 180, right
     * of it for 90, left of it otherwise, each half a track length from the square's center, with
     * the ball's center as the other coordinate.
     */
    private void updateReferenceZeroPoint() {
        if (mApertureBallOperationDrawable == null) {
            return;
        }

        if (mReferenceZeroPoint == null) {
            mReferenceZeroPoint = new FloatPoint(0f, 0f);
        }
        ScreenOrientationParameter orientationParam = mCameraContext.getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return;
        }
        int orientation = orientationParam.get();

        if (orientation == 0 || orientation == 180) {
            mReferenceZeroPoint.pointX = getApertureBallRect().centerX();
            mReferenceZeroPoint.pointY = initFocusBounds(mFocusScale).centerY() + mTotalLength / 2;
        } else if (orientation == 90) {
            mReferenceZeroPoint.pointX = initFocusBounds(mFocusScale).centerX()
                    + mTotalLength / 2;
            mReferenceZeroPoint.pointY = getApertureBallRect().centerY();
        } else {
            mReferenceZeroPoint.pointX = initFocusBounds(mFocusScale).centerX()
                    - mTotalLength / 2;
            mReferenceZeroPoint.pointY = getApertureBallRect().centerY();
        }
    }

    /**
     * callers pass their timeout flag as showFinish. Only when it is true does the result
     * animation start, and with it the end listener that hides the indicator; otherwise the
     * focused square stays until something else clears it. The cancel stops the focusing
     * animation, whose cancel listener restores scale and alpha.
     */
    private void doAfterFocusSuccess(boolean showFinish, boolean isTouchFocus) {
        if (isRecording()) {
            // When recording, do not change focus drawable.
        } else {
            mFocusDrawble = mFocusedDrawable;
        }
        cancelAnimations();
        invalidate();
        if (showFinish) {
            showFocusResult(true, isTouchFocus);
        }
    }

    /**
     * Focus is locked once even when the ball is not shown; the flag blocks a second lock and lets
     * the touch-focus, reshow and orientation paths unlock exactly once. While the ball is up,
     * preview touches go to mPreviewTouchEventDelegate until Disappear unregisters it.
     */
    private void showApertureBall() {
        if (!mFocusHasBeenLocked) {
            ((CameraActivity) getContext()).getCameraContext().lockFocus();
            mFocusHasBeenLocked = true;
        }
        if (needShowApertureBall()) {
            mApertureBallOperationDrawable = mApertureBallDrawable;
            ((CameraActivity) getContext()).registerPreviewTouchEventDelegate(mPreviewTouchEventDelegate,
                    4);
        }
    }

    /**
     * The -1 coordinates center the square and the ball on the view.
     */
    private void showApertureBallFirstTime() {
        mFocusX = -1;
        mFocusY = -1;
        mFocusDrawble = mFocusedDrawable;
        mApertureBallOperationDrawable = mApertureBallDrawable;
        ((CameraActivity) getContext()).registerPreviewTouchEventDelegate(mPreviewTouchEventDelegate,
                4);
    }

    /**
     * Auto-focus success shows the result but never the ball or the focus lock.
     */
    private void _showAutoFocusSuccess(boolean timeout) {
        if (mState == 1 && !mBlocked) {
            mState = 2;
            doAfterFocusSuccess(timeout, false);
        }
    }

    /**
     * Separated markers use the metering set, which does not hide; otherwise touch success, auto
     * success or failure picks a set whose end listener hides. success is false only when called
     * from _showFail.
     */
    private void showFocusResult(boolean success, boolean isTouch) {
        mIsFocusResultShow = true;
        if (mIsMeteringSeparate) {
            mFocusAnimation = mFocusMeteringAnimation;
        } else {
            if (success) {
                mFocusAnimation = (isTouch ? mTouchFocusedAnimation : mAutoFocusedAnimation);
            } else {
                mFocusAnimation = mFocusFailedAnimation;
            }
        }
        mFocusAnimation.start();
    }

    @Override
    public void showFail(final boolean timeout) {
        if (needHideAutoFocusMoveIndicator()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                _showFail(timeout);
            }
        });
    }

    /**
     * Cancels the focusing animation directly, which restores scale and alpha through its cancel
     * listener. As with success, the failure animation and its hide run only when timeout is true.
     */
    private void _showFail(boolean timeout) {
        if (mState != 1 || mBlocked) {
            return;
        } else {
            mState = 2;
            if (isRecording()) {
                // When recording, do not change focus drawable.
            } else {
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
    }

    /**
     * Posting lets callers on any thread request a clear; onHide and the internal paths call
     * _clear directly instead.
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
     * Cancels first so end listeners fired by the cancel run before the reset rather than after
     * it.
     */
    private void _clear() {
        cancelAnimations();
        mDisappear.run();
    }

    @Override
    public void initialize() {
    }

    /**
     * A drag that started outside the hot areas moves the ball by the finger's change since the
     * previous event; in portrait, moving up from y 600 to 590 adds 10. Direct touches instead set
     * the offset from the finger's distance to the track end.
     */
    private void updateMovingDistance(float x, float y, boolean isDrag) {
        ScreenOrientationParameter orientationParam = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return;
        }
        int orientation = orientationParam.get();
        if (isDrag) {
            if (isScreenPortrait()) {
                mBallMovingDistance -= (y - mCurrentMoveEvent.getY());
            } else {
                if (orientation == 90) {
                    mBallMovingDistance -= (x - mCurrentMoveEvent.getX());
                } else {
                    mBallMovingDistance -= (mCurrentMoveEvent.getX() - x);
                }
            }
        } else {
            if (isScreenPortrait()) {
                mBallMovingDistance = mReferenceZeroPoint.pointY - y;
            } else {
                if (orientation == 90) {
                    mBallMovingDistance = mReferenceZeroPoint.pointX - x;
                } else {
                    mBallMovingDistance = x - mReferenceZeroPoint.pointX;
                }
            }
        }

        // Keeps the ball on the track, so the leaf ratio stays within 0..1.
        mBallMovingDistance = Util.clamp(mBallMovingDistance, 0.0f, mTotalLength);
    }

    /**
     * Rounds the offset to the nearest step and counts down from the top index: with 9 values, a
     * 300 track and an offset of 100, 100 / 300 * 8 + 0.5 is 3.17, which truncates to 3, giving
     * index 8 - 3 = 5. A request reaches the device only when the index changes, so movement
     * within one step sends nothing.
     */
    private void setAperturePara() {
        ApertureValueParameter parameter = mCameraContext
                .getParameter(ApertureValueParameter.class);
        if (parameter == null) {
            return;
        }

        int currentApertureIndex = parameter.getSize() - 1
                - (int) (mBallMovingDistance
                        / mTotalLength * (parameter.getSize() - 1) + 0.5);
        currentApertureIndex = Util.clamp(currentApertureIndex, 0, (parameter.getSize() - 1));

        if (currentApertureIndex != parameter.getCurrentIndex()) {
            parameter.setCurrentIndex(currentApertureIndex);
            SetParameterRequest request = SetParameterRequest.obtain();
            request.add(parameter);
            DeviceManager.instance().postRequest(request);
        }
    }

    /**
     * Hit area for the whole track, from the zero point one track length in the direction the
     * offset grows, padded by BALL_LINE_PRESS_AREA on every side; it relies on mReferenceZeroPoint
     * having been set.
     */
    private boolean isBallLineTouched(int x, int y) {
        boolean clickedDistance = false;
        ScreenOrientationParameter orientationParam = mCameraContext.getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return false;
        }
        int orientation = orientationParam.get();

        int left;
        int right;
        int top;
        int bottom;
        if (orientation == 0 || orientation == 180) {
            left = (int) (mReferenceZeroPoint.pointX - BALL_LINE_PRESS_AREA);
            right = (int) (mReferenceZeroPoint.pointX + BALL_LINE_PRESS_AREA);
            top = (int) (mReferenceZeroPoint.pointY - mTotalLength - BALL_LINE_PRESS_AREA);
            bottom = (int) (mReferenceZeroPoint.pointY + BALL_LINE_PRESS_AREA);
        } else if (orientation == 90) {
            left = (int) (mReferenceZeroPoint.pointX - mTotalLength - BALL_LINE_PRESS_AREA);
            right = (int) (mReferenceZeroPoint.pointX + BALL_LINE_PRESS_AREA);
            top = (int) (mReferenceZeroPoint.pointY - BALL_LINE_PRESS_AREA);
            bottom = (int) (mReferenceZeroPoint.pointY + BALL_LINE_PRESS_AREA);
        } else {
            left = (int) (mReferenceZeroPoint.pointX - BALL_LINE_PRESS_AREA);
            right = (int) (mReferenceZeroPoint.pointX + mTotalLength + BALL_LINE_PRESS_AREA);
            top = (int) (mReferenceZeroPoint.pointY - BALL_LINE_PRESS_AREA);
            bottom = (int) (mReferenceZeroPoint.pointY + BALL_LINE_PRESS_AREA);
        }
        Rect ballLine = new Rect(left, top, right, bottom);
        if (ballLine.contains(x, y)) {
            clickedDistance = true;
        }
        return clickedDistance;
    }

    /**
     * Glide duration, in milliseconds, scales with the gap between the ball and the tap, up to 300
     * for a full track: with a 300 track ending at y 800, a tap at 650 and an offset of 50, |800 -
     * 650 - 50| is 100, giving 100 ms.
     */
    private void setBallSmoothTime(float x, float y) {
        ScreenOrientationParameter orientationParam = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return;
        }
        int orientation = orientationParam.get();
        float smoothDelta;
        if (orientation == 0 || orientation == 180) {
            smoothDelta = Util.clamp(Math.abs(mReferenceZeroPoint.pointY - y - mBallMovingDistance), 0,
                    mTotalLength);
        } else if (orientation == 90) {
            smoothDelta = Util.clamp(Math.abs(mReferenceZeroPoint.pointX - x - mBallMovingDistance), 0,
                    mTotalLength);
        } else {
            smoothDelta = Util.clamp(Math.abs(x - mReferenceZeroPoint.pointX - mBallMovingDistance), 0,
                    mTotalLength);
        }

        long time = (long) (smoothDelta / mTotalLength * 300);
        mBallSmoothAnimation.setDuration(time);
    }

    /**
     * Accepts a step only when it runs mainly along the track compared with the previous move
     * event, vertically for 0 and 180 and horizontally otherwise; equal components are rejected.
     */
    private boolean needHandleMoveEvent(float x, float y) {
        boolean needHandleMoveEvent = false;

        ScreenOrientationParameter orientationParam = mCameraContext.getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return needHandleMoveEvent;
        }
        int orientation = orientationParam.get();

        if (orientation == 0 || orientation == 180) {
            if (Math.abs(y - mCurrentMoveEvent.getY()) > Math.abs(x - mCurrentMoveEvent.getX())) {
                needHandleMoveEvent = true;
            }
        } else {
            if (Math.abs(y - mCurrentMoveEvent.getY()) < Math.abs(x - mCurrentMoveEvent.getX())) {
                needHandleMoveEvent = true;
            }
        }

        return needHandleMoveEvent;
    }

    /**
     * Records where the glide starts and how far it must travel to reach the tapped point clamped
     * to the track; an offset of 50 and a target of 150 give a delta of 100.
     */
    private void updateBallDistanceForSmooth(float x, float y) {
        ScreenOrientationParameter orientationParam = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (orientationParam == null) {
            return;
        }
        int orientation = orientationParam.get();

        float targetDistance;
        if (orientation == 0 || orientation == 180) {
            targetDistance = Util.clamp((mReferenceZeroPoint.pointY - y), 0, mTotalLength);
        } else if (orientation == 90) {
            targetDistance = Util.clamp((mReferenceZeroPoint.pointX - x), 0, mTotalLength);
        } else {
            targetDistance = Util.clamp((x - mReferenceZeroPoint.pointX), 0, mTotalLength);
        }

        mBallSmoothStartDistance = mBallMovingDistance;
        mBallSmoothDistanceDelta = targetDistance - mBallSmoothStartDistance;
    }

    /**
     * Registered only while the ball is shown; returning false leaves the event to other handlers.
     * Flags set on down decide how move and up behave, and on up all of them except
     * mBallHasBeenOperated are cleared.
     */
    private PreviewTouchEventProcessor.PreviewTouchEventDelegate mPreviewTouchEventDelegate =
            new PreviewTouchEventProcessor.PreviewTouchEventDelegate() {
        @Override
        public boolean onTouch(PreviewTouchEventProcessor touchEventProcessor, View view, MotionEvent event) {
            boolean result = false;
            int action = event.getActionMasked();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A down on the ball or the track freezes the indicator at full opacity,
                    // records the down point and keeps the screen on. A down elsewhere is not
                    // consumed, but after an earlier ball gesture it is saved as the baseline for
                    // a relative drag.
                    if (isApertureBallTouched((int) event.getX(), (int) event.getY())) {
                        mBallHasBeenTouched = true;
                        mBallHasBeenOperated = true;
                    } else if (isBallLineTouched((int) event.getX(), (int) event.getY())) {
                        mBallLineHasBeenTouched = true;
                        mBallHasBeenOperated = true;
                        // Duration and end points are set now; the glide itself starts only on a
                        // release without movement.
                        setBallSmoothTime(event.getX(), event.getY());
                        updateBallDistanceForSmooth(event.getX(), event.getY());
                    } else {
                        if (mBallHasBeenOperated) {
                            mCurrentMoveEvent = MotionEvent.obtain(event);
                        }
                        return false;
                    }
                    result = true;
                    onMoveDetectWhenFocusShow();
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    ((CameraActivity) mContext).keepScreenOn();
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!mBallHasBeenTouched && !mBallLineHasBeenTouched && !mBallHasBeenOperated) {
                        return false;
                    }
                    // The threshold is tested against the down point. Direct touches need only the
                    // distance, while an outside drag must also run mainly along the track before
                    // it takes over the ball.
                    if (mCurrentDownEvent != null && isMoveEnough((int) mCurrentDownEvent.getX(),
                            (int) mCurrentDownEvent.getY(), (int) event.getX(), (int) event.getY())) {
                        if (mBallHasBeenTouched || mBallLineHasBeenTouched) {
                            mHasMoved = true;
                        } else {
                            if (mBallHasBeenOperated && needHandleMoveEvent(event.getX(), event.getY())) {
                                mHasMoved = true;
                                mIsBallOperatingOutOfHotArea = true;
                            }
                        }
                    }

                    // Once moved, direct touches place the ball under the finger and outside drags
                    // shift it relatively, committing the aperture on each event; the outside path
                    // freezes the indicator here because nothing froze it on down.
                    if (mHasMoved) {
                        if (mBallHasBeenTouched || mBallLineHasBeenTouched) {
                            updateMovingDistance(event.getX(), event.getY(), false);
                            setAperturePara();
                        } else {
                            if (mBallHasBeenOperated) {
                                onMoveDetectWhenFocusShow();
                                updateMovingDistance(event.getX(), event.getY(), true);
                                setAperturePara();
                            }
                        }
                        result = true;
                        invalidate();
                    }
                    // Updated after each move so the next relative step and axis check compare
                    // against this event.
                    mCurrentMoveEvent = MotionEvent.obtain(event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ((CameraActivity) mContext).keepScreenOnAwhile();
                    // A ball touch, a track touch that moved, or a moved outside drag starts the
                    // reshow animation; an unmoved track tap starts the glide, and an outside
                    // gesture that never moved is not consumed. The flags are cleared right here,
                    // before those animations end, so their end listeners see no gesture and hide
                    // the indicator and unlock focus.
                    if (mBallHasBeenTouched || mBallLineHasBeenTouched || mBallHasBeenOperated) {
                        if (mBallHasBeenTouched) {
                            mApertureReshowAnimation.start();
                            result = true;
                        } else {
                            if (mBallLineHasBeenTouched) {
                                if (!mHasMoved) {
                                    mBallSmoothAnimation.start();
                                } else {
                                    mApertureReshowAnimation.start();
                                }
                                result = true;
                            } else {
                                if (mBallHasBeenOperated && mHasMoved) {
                                    result = true;
                                    mApertureReshowAnimation.start();
                                }
                            }
                        }
                        mBallHasBeenTouched = false;
                        mBallLineHasBeenTouched = false;
                        mIsBallOperatingOutOfHotArea = false;
                        mHasMoved = false;
                        break;
                    }
                    // No ball gesture was active, so the release is left to other handlers.
                    return false;
                }
            }
            return result;
        }
    };

    /**
     * Stops animations and overlays and shows the focused square at full opacity. Callers set
     * their gesture flag beforehand, so end listeners fired by the cancels see a gesture and do
     * not hide the indicator.
     */
    private void onMoveDetectWhenFocusShow() {
        mIsFocusResultShow = false;
        cancelAnimations();
        setFocusAlpha(1.0f);
        setFocusingAlpha(0.0f);
        mFocusDrawble = mFocusedDrawable;
        invalidate();
    }

    /**
     * Writes the clamped center back into mFocusX and mFocusY, so (-1, -1) becomes the view center
     * and a point near an edge moves inward. Scaling keeps that center, since the rect grows
     * equally on each side.
     */
    private Rect initFocusBounds(float scale) {
        Rect ret = getBounds(mFocusX, mFocusY, scale);
        setFocusPos(ret.centerX(), ret.centerY());
        return ret;
    }

    private Rect initMeteringBounds() {
        Rect ret = getBounds(mMeteringX, mMeteringY, 1F);
        setMeteringPos(ret.centerX(), ret.centerY());
        return ret;
    }

    /**
     * Clamps the square to keep mApertureTextHeight from each view edge, then scales it about its
     * center. A 120 square asked for at x 20 gives 20 - 60 = -40, clamped to 48, so it spans 48 to
     * 168; at scale 1.2 each side moves out by 12, giving 36 to 180.
     */
    private Rect getBounds(int x, int y, float scale) {
        Rect ret;
        if (x < 0) {
            x = getWidth() / 2;
        }

        if (y < 0) {
            y = getHeight() / 2;
        }

        int centerX = Util.clamp(x - (mFocusAreaWidth / 2), mApertureTextHeight,
                getWidth() - mFocusAreaWidth - mApertureTextHeight);
        int centerY = Util.clamp(y - (mFocusAreaWidth / 2), mApertureTextHeight,
                getHeight() - mFocusAreaWidth - mApertureTextHeight);
        ret = new Rect(centerX, centerY, centerX + mFocusAreaWidth,
                centerY + mFocusAreaWidth);

        int deta = (int) (((scale - 1.0f) * mFocusAreaWidth) / 2.0f);
        if (deta != 0) {
            ret = new Rect(ret.left - deta, ret.top - deta, ret.right + deta, ret.bottom
                    + deta);
        }
        return ret;
    }

    /**
     * Inclusive on all four edges, unlike Rect.contains, and a null rect counts as outside.
     */
    private boolean isInside(int x, int y, Rect bound) {
        if (bound == null) {
            return false;
        }
        return x >= bound.left && x <= bound.right && y >= bound.top && y <= bound.bottom;
    }

    /**
     * With false, only an unseparated focus point returns to the center; with true, the focus
     * point is centered and separated markers are joined again.
     */
    public void reset(boolean resetMeteringSeparate) {
        // if !meteringSeparate, reset focus. otherwise, reset both focus and metering
        if (!resetMeteringSeparate) {
            if (!mIsMeteringSeparate)
                setFocusPos(-1, -1);
        } else {
            setFocusPos(-1, -1);
            if (mIsMeteringSeparate) {
                showMeteringUnified(-1, -1);
            }
        }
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
     * False whenever the markers are joined, so only the separated state claims touches on the
     * squares.
     */
    @Override
    public boolean isInsideFocusOrMetering(int touchX, int touchY) {
        if (!mIsMeteringSeparate) {
            return false;
        }

        if (isInside(touchX, touchY, getBounds(mFocusX, mFocusY, 1.0F))
                || isInside(touchX, touchY, getBounds(mMeteringX, mMeteringY, 1.0F))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins separated markers and stops the sets cancelAnimations reaches; clearing
     * mFocusAnimation makes later cancelFocusAnimation calls do nothing.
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
     * True stops drawing and keeps the focus callbacks from advancing mState.
     */
    @Override
    public void setBlockDraw(boolean stop) {
        mBlocked = stop;
    }

    @Override
    public void setPositionChangedListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Invalidating makes the blank frame appear at once; showIndicator does the same to bring the
     * indicator back.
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

    private boolean isRecording() {
        return false;
    }

    /**
     * Back is consumed only to join separated markers.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsMeteringSeparate) {
            showMeteringUnified(-1, -1);
            return true;
        }
        return false;
    }

    @Override
    public void onMenuParameterParsed() {
    }

    /**
     * With menu parameters ready in the wide-aperture mode, the first-time ball is shown on the UI
     * thread; onCaptureModeSwitchFinish does the same after a switch into that mode.
     */
    @Override
    public void onMenuParameterInitialized() {
        if (mCameraContext.getParameter(CaptureModeParameter.class) != null
                && WideApertureMode.class.getName().equals(
                        mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showWideApertureIndicatorFirstTime();
                }
            });
        }
    }

    @Override
    public void onCaptureModeSwitchStart(boolean lastMode) {
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean withHsr) {
        if (mCameraContext.getParameter(CaptureModeParameter.class) != null
                && WideApertureMode.class.getName().equals(
                        mCameraContext.getParameter(CaptureModeParameter.class).get())) {
            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showWideApertureIndicatorFirstTime();
                }
            });
        }
    }

    private MotionEvent mIgnoreCancelMotionEvent;

    /**
     * Stores a copy made by MotionEvent.obtain, so the caller may recycle its own event
     * afterwards.
     */
    public void setIgnoreCancelMotionEvent(MotionEvent ignoreCancelMotionEvent) {
        mIgnoreCancelMotionEvent = MotionEvent.obtain(ignoreCancelMotionEvent);
    }

    public MotionEvent getIgnoreCancelMotionEvent() {
        return mIgnoreCancelMotionEvent;
    }
}
