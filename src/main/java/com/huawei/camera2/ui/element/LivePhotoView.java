/*
 * Draws a tab-bar toggle for live photo as a ring of 20 small dots, plays a short pulse-and-spin
 * animation when a capture starts in live photo mode, and switches between the live photo mode and
 * the photo mode on click. Construction runs bus lookup, sizing, paints and animator building in
 * that order; the animators only write radius, alpha and rotation fields and call invalidate, and
 * onDraw reads those fields. Bus listeners are registered on attach and removed on detach, feeding
 * orientation and background-contrast events. Callers drive it through initLiveButton for
 * visibility, setLiveBtnType for color, label and click action, and addCaptureCallback for the
 * capture hook.
 */
package com.huawei.camera2.ui.element;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * class liveView, a View for the LivePhoto function
 */
public class LivePhotoView extends View implements Rotatable {

    /**
     * Log tag shared by every log call in this class and its listeners.
     */
    private static final String TAG = "OSGI_NCAM_" + LivePhotoView.class.getSimpleName();

    // Animation constants
    protected static final float DISABLED_ALPHA = 0.4f;
    protected static final float ENABLED_ALPHA = 1.0f;
    protected static final float SHRINK_ENLARGE_SCALE = 1.0f;
    /**
     * Extra drawable state merged in by onCreateDrawableState while the background-contrast flag
     * is on, so color state lists resolve to their matching entries.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUND = {R.attr.white_background};
    protected static final int DISABLEED_LEICA_LIVE_PHOTO_COLOR = -1;
    protected static final int TIP_SERVICE_TOAST_TIME = 2000;
    /**
     * Event bus taken from the hosting context in initBus; it stays null only if that lookup
     * returns null, in which case attach/detach skip registration.
     */
    private Bus mBus;

    // ui related
    protected float mShownWidth;
    /**
     * Distance from the view center to the center of each ring dot; animated between 1.0 and 1.2
     * times its final value.
     */
    protected float mOuterRingAssitantRadius;
    /**
     * Resting value of the dot distance, used as the base that the assistant animators scale.
     */
    protected float mFinalOuterRingAssitantRadius;
    /**
     * Radius of each ring dot; animated between 1.0 and 2.5 times its resting value.
     */
    protected float mOuterRingCircleRadius;
    /**
     * Resting dot radius, used as the base that the dot-size animators scale.
     */
    protected float mFinalOuterRingClcleRadius;

    // ui related
    protected float mWidth;
    /**
     * Width and height are both set from the tab bar height, so the view is square and onMeasure
     * reports them unchanged.
     */
    protected float mHeight;
    protected float mCenterX;
    protected float mCenterY;
    protected float mInnerCircleRadius;
    protected float mFinalInnerCircleRadius;
    protected float mInnerCircleStrokeWidth;
    protected float mFinalInnerCircleStrokeWidth;

    // paint and color
    protected int mLivePhotoColor;
    /**
     * Paint for the even-indexed ring dots, drawn fully opaque in onDraw.
     */
    protected Paint mInnerCirclePaint;
    protected Paint mOuterRingCirclePaint;
    /**
     * Paint for the odd-indexed ring dots; its alpha is reset from mOuterRingCircleAlph on every
     * draw so those dots can fade out and back.
     */
    protected Paint mOuterRingCirclePaintMiss;
    /**
     * Guards onAttachedToWindow so the two listeners are registered at most once per attach cycle.
     */
    protected boolean mHasRegister = false;

    // animator and animatorSets
    protected AnimatorSet mInnerCircleAnimatorSet;
    protected AnimatorSet mOutRingAssitantAnimatorSet;
    protected AnimatorSet mOutRingCircleAnimatorSet;
    protected ValueAnimator mOutRingCircleRotateAnimator;
    protected AnimatorSet mOutRingCircleMissAnimatorSet;
    /**
     * Combined set that plays the dot-size, fade, distance and spin animations together; started
     * by startAnimator.
     */
    protected AnimatorSet mLivePhotoAnimatorSet;

    // live photo animator related
    protected long mRestoreDuration;
    protected long mRestoreStartDelay;
    protected long mDuration;

    // Animation constants
    protected static final int ANIMATION_SPEED = 270; // 270 degrees per second
    protected static final int OUT_RING_CIRCLE_COUNT = 20;
    /**
     * Fade-out time of the odd dots, from the start of the live photo animation.
     */
    protected static final int OUT_RING_CIRCLE_MISS_TIME = 150;
    /**
     * Fade-in time of the odd dots, which begins after mRestoreStartDelay.
     */
    protected static final int OUT_RING_CIRCLE_RESUME_TIME = 200;
    protected static final int OUT_RING_CIRCLE_ENLARGE_TIME = 500;
    protected static final int OUT_RING_CIRCLE_SHRINK_TIME = 500;
    protected static final int OUT_OUTER_RING_ASSITANT_ENLARGE_TIME = 300;
    protected static final int OUT_OUTER_RING_ASSITANT_SHRINK_TIME = 250;
    protected static final int INNER_CIRCLE_ENLARGE_TIME = 300;
    protected static final int INNER_CIRCLE_SHRINK_TIME = 350;
    protected static final int INNER_CIRCLE_ENLARGE_DELAT_START_TIME = 50;
    protected static final int OUT_OUTER_RING_ASSITANT_ENLARGE_DELAY_TIME = 100;

    // orientation related
    protected boolean mIsRorateCamera;
    /**
     * Set by setOrientation from the shortest-path sign; a 180 degree turn is treated as
     * clockwise.
     */
    protected boolean mClockwise = false;
    protected boolean mEnableAnimation = true;

    // live photo mode related
    protected boolean mIsLivePhotoModeOpen = false;

    // for rotate
    protected int mCurrentDegree = 0;
    protected int mStartDegree = 0;
    /**
     * Starts at 0, so an initial orientation of 0 is treated as unchanged and returns early in
     * setOrientation.
     */
    protected int mTargetDegree = 0;
    protected int mOrientation = 0;
    /**
     * Spin angle of the whole ring written by the rotate animator; it stays at 270 after the
     * animation ends until the next start resets it.
     */
    protected float mOutRingCircleRotateDegree;
    /**
     * Alpha from 0 to 255 applied to the odd dots, driven by the fade animators.
     */
    protected int mOuterRingCircleAlph = 255;

    // ratotion animation starttime
    protected long mAnimationStartTime = 0;
    // ratotion animation endtime
    protected long mAnimationEndTime = 0;

    // event bus listeners
    private OrientationChangeListener mOrientationChangeListener = new OrientationChangeListener();
    private AntiColorEventListener mAntiColorEventListener = new AntiColorEventListener();

    /**
     * anticolor function: when the main view background changes, the icon color is adjusted accordingly
     */
    private boolean mIsAntiColor;

    /**
     *
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public LivePhotoView(Context context, AttributeSet attrs, int defStyle) {
        // The three-argument constructor is the one that runs init, and the shorter constructors
        // chain into it.
        super(context, attrs, defStyle);
        init();
    }

    /**
     *
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public LivePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     *
     * Constructor
     *
     * @param context Context
     */
    public LivePhotoView(Context context) {
        this(context, null);
    }

    /**
     * startAnimator
     */
    public void startAnimator() {
        // Null only if the animator setup never ran; nothing is animated in that case.
        if (mLivePhotoAnimatorSet == null) {
            Log.i(TAG, "startAnimator mLivePhotoAnimatorSet = null");
            return;
        }
        // A running set is ended first, which jumps it to its final values, so a fresh capture
        // restarts the pulse from the beginning instead of being ignored.
        if (mLivePhotoAnimatorSet.isRunning()) {
            mLivePhotoAnimatorSet.end();
        }
        mLivePhotoAnimatorSet.start();
    }

    /**
     * set the color of the live photo icon
     * @param color color
     */
    public void setPhotoColor(int color) {
        // Stores the color and updates both dot paints so even and odd dots share one color;
        // invalidate redraws with it.
        mLivePhotoColor = color;
        if (mOuterRingCirclePaint != null) {
            mOuterRingCirclePaint.setColor(color);
        }
        if (mOuterRingCirclePaintMiss != null) {
            mOuterRingCirclePaintMiss.setColor(color);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Alpha ends up at 1.0 when enabled and 0.4 when disabled, so a disabled button is dimmed
        // rather than hidden.
        super.setEnabled(isEnabled);
        setAlpha(DISABLED_ALPHA);
        setAlpha(isEnabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    /**
     * Called when orientation is changed
     * @param orientation The new phone orientation: 0, 90, 180 or 270 [degrees].
     * @param isEnableAnimation whether the rotation is animated
     */
    @Override
    public void setOrientation(int orientation, boolean isEnableAnimation) {
        // Normalizes to 0..359 and animates along the shorter way round; when animation is off it
        // snaps straight to the target.
        mEnableAnimation = isEnableAnimation;
        // Adding 360 before the modulo maps -90 to 270 while leaving 0..359 unchanged.
        int tempOrientation = (360 + orientation) % 360;
        if (tempOrientation == mTargetDegree) { // if orientation has not been change
            return;
        }
        mTargetDegree = tempOrientation;

        if (mEnableAnimation) {
            mIsRorateCamera = true;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            mStartDegree = mCurrentDegree;

            // Example: from 90 to 0 the diff is -90, plus 360 gives 270, above 180 so -90, which
            // means counterclockwise and 90 * 1000 / 270 = 333 ms; from 0 to 180 the diff stays
            // 180, clockwise, 666 ms.
            int diff = mTargetDegree - mCurrentDegree;
            if (diff < 0) {
                diff += 360;
            }
            diff = diff > 180 ? diff - 360 : diff; // make it in range [-179, 180]

            mClockwise = diff < 0 ? false : true; // if diff == 180, clockwise is picked
            // End time is the start time plus the angle divided by ANIMATION_SPEED in
            // milliseconds; onDraw stops stepping once this time passes.
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff)
                    * DateUtils.SECOND_IN_MILLIS / ANIMATION_SPEED;
        } else {
            mIsRorateCamera = false;
            mCurrentDegree = mTargetDegree;
        }
        // postInvalidate is used so the redraw request is valid from any thread.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a bus nothing is registered, so no orientation or background events arrive.
        if (mBus == null) {
            Log.i(TAG, "onAttachedToWindow mBus = null");
            return;
        }
        if (!mHasRegister) {
            mBus.register(mOrientationChangeListener);
            mBus.register(mAntiColorEventListener);
            mHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resetting the flag lets the next attach register again.
        super.onDetachedFromWindow();
        if (mBus != null) {
            mBus.unregister(mOrientationChangeListener);
            mBus.unregister(mAntiColorEventListener);
            mHasRegister = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The capture spin is applied first, then the orientation compensation, then each dot's
        // own step, all around the center.
        canvas.rotate(mOutRingCircleRotateDegree, mCenterX, mCenterY);

        // Rotate to the compensate degree
        if (mCurrentDegree != mTargetDegree) {
            // Each frame recomputes the angle from elapsed time and invalidates again until the
            // end time passes, then snaps exactly to the target.
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                // Integer math: clockwise with 200 ms elapsed adds 270 * 200 / 1000 = 54 degrees
                // to mStartDegree.
                int degree = mStartDegree
                        + (mClockwise ? ANIMATION_SPEED * deltaTime / 1000 : -ANIMATION_SPEED
                                * deltaTime / 1000);
                mCurrentDegree = (360 + degree) % 360;

                invalidate();
            } else {
                mIsRorateCamera = false;
                mCurrentDegree = mTargetDegree;
            }
        }

        // The canvas is turned against the device rotation only while a rotation animation is in
        // progress; with animation off the ring is drawn without this compensation.
        if (mIsRorateCamera) {
            canvas.rotate(-mCurrentDegree, mCenterX, mCenterY);
        }

        // Twenty dots spaced 360 / 20 = 18 degrees apart; even indices use the opaque paint and
        // odd ones the fading paint, so alternate dots blink during the animation.
        for (int i = 0; i < OUT_RING_CIRCLE_COUNT; i++) {
            canvas.rotate(360F / OUT_RING_CIRCLE_COUNT, mWidth / 2.0f, mHeight / 2.0f);
            if (i % 2 == 0) {
                // Each dot is placed mOuterRingAssitantRadius to the right of center on the
                // rotated canvas, which puts it on the ring.
                canvas.drawCircle(mWidth / 2.0f + mOuterRingAssitantRadius, mHeight / 2,
                        mOuterRingCircleRadius, mOuterRingCirclePaint);
            } else {
                mOuterRingCirclePaintMiss.setAlpha(mOuterRingCircleAlph);
                canvas.drawCircle(mWidth / 2.0f + mOuterRingAssitantRadius, mHeight / 2,
                        mOuterRingCircleRadius, mOuterRingCirclePaintMiss);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The measure specs from the parent are ignored; the size is always the fixed square from
        // initValues.
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    /**
     * Order matters: the animators read mRestoreStartDelay and the radii, so values must be set
     * before the animators are built.
     */
    private void init() {
        initBus();
        initValues();
        initPaint();
        initAnimators();
    }

    private void initBus() {
        if (mBus == null) {
            // The context must implement BusController; any other context makes this cast throw
            // during construction.
            mBus = ((BusController) getContext()).getBus();
        }
    }

    private void initValues() {
        Log.i(TAG, "initValues()");

        mWidth = getResources().getDimensionPixelSize(R.dimen.activity_tab_bar_height);
        mHeight = getResources().getDimensionPixelSize(R.dimen.activity_tab_bar_height);
        mShownWidth = getResources().getDimensionPixelSize(R.dimen.live_photo_width_height);

        // Example: a shown width of 60 px gives half 30, a dot distance of 26 and a dot radius of
        // 2, so the dot ring fits inside the shown width.
        mOuterRingAssitantRadius = (mShownWidth / 2) * 13 / 15;
        mOuterRingCircleRadius = (mShownWidth / 2) * 1 / 15;

        // The center is taken from the full view size, not the shown width, so the ring sits in
        // the middle of the tab-bar cell.
        mCenterX = mWidth / 2.0f;
        mCenterY = mHeight / 2.0f;

        // Keeps the resting sizes so animators can scale from them and return to exactly these
        // values.
        mFinalOuterRingAssitantRadius = mOuterRingAssitantRadius;
        mFinalOuterRingClcleRadius = mOuterRingCircleRadius;
    }

    private void initPaint() {
        Log.i(TAG, "initPaint()");
        // Both paints start with this default color until setLiveBtnType or an anti-color event
        // supplies another.
        mLivePhotoColor = DISABLEED_LEICA_LIVE_PHOTO_COLOR;

        mOuterRingCirclePaint = new Paint();
        mOuterRingCirclePaint.setColor(mLivePhotoColor);
        mOuterRingCirclePaint.setStyle(Paint.Style.FILL);
        mOuterRingCirclePaint.setAntiAlias(true);

        mOuterRingCirclePaintMiss = new Paint();
        mOuterRingCirclePaintMiss.setColor(mLivePhotoColor);
        mOuterRingCirclePaintMiss.setStyle(Paint.Style.FILL);
        mOuterRingCirclePaintMiss.setAntiAlias(true);
    }

    private void initAnimators() {
        Log.begin(TAG, "initAnimators()");

        // live photo animator related
        mRestoreDuration = DateUtils.SECOND_IN_MILLIS / 4;
        mDuration = DateUtils.SECOND_IN_MILLIS * 11 / 10;
        mRestoreStartDelay = mDuration - mRestoreDuration;

        // The four part animations must be built before livePhotoAnimator, which combines the
        // fields they fill.
        outRingCircleSizeChangeAnimator();
        outRingAssitantSizeChangeAnimator();
        outRingCircleMissAnimator();
        outRingCircleRotateAnimator();
        livePhotoAnimator();

        Log.end(TAG, "initAnimators()");
    }

    /**
     * add LivePhoto Capture FlowCallback animation play
     * @param captureFlow CaptureFlow
     */
    public void addCaptureCallback(final Mode.CaptureFlow captureFlow) {
        if (captureFlow == null) {
            Log.i(TAG, "addCaptureCallback captureFlow = null");
            return;
        }
        // The shared callback only animates while the live photo mode is open, so it can stay
        // attached across mode changes.
        captureFlow.addCaptureCallback(mLivePhotoCaptureCallback);
    }

    /**
     * Capture callbacks may arrive off the UI thread, so the animator start is posted to the
     * main-looper handler.
     */
    private HwCaptureCallback mLivePhotoCaptureCallback = new HwCaptureCallback() {

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            if (mIsLivePhotoModeOpen) {
                // mHandler is declared after this field but is read only when a capture starts,
                // after construction has finished.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimator();
                    }
                });
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
        }

    };

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Resolves the disabled color against the current drawable state, so the anti-color state can
     * pick a different entry; -1 is returned when no entry matches.
     */
    private int getDisablePhotoColor() {
        // live photo icon color for the disabled state
        ColorStateList disableColorStateList = getResources().getColorStateList(R.color.disabled_live_photo_color, null);
        int[] status = getDrawableState();
        int disableColor  = disableColorStateList.getColorForState(status, -1);
        return disableColor;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the anti-color state can be merged without overflowing
        // the state array.
        if (mIsAntiColor) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANTI_COLOR_BACKGROUND);
            android.util.Log.d(TAG, "onCreateDrawableState update background, mIsAntiColor: " + mIsAntiColor);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * init liveButton by mCurrentMode ,mSilentCameraCharacteristics ,mMainEntryTypeEnable
     * @param currentMode current Mode
     * @param cameraCharacteristics SilentCameraCharacteristics
     * @param mainEntryTypeEnable MainEntryTypeEnable
     * @param mainViewLivePhoneModeList MainViewLivePhoneModeList
     * @param elements UI elementes
     */
    public void initLiveButton(final ModePluginWrap currentMode, SilentCameraCharacteristics cameraCharacteristics,
            boolean mainEntryTypeEnable, List<String> mainViewLivePhoneModeList, List<UiElement> elements) {
        // Any null input returns before visibility is touched, leaving the view as it was.
        if (currentMode == null) {
            Log.i(TAG, "initLiveButton currentMode = null");
            return;
        }
        if (mainViewLivePhoneModeList == null) {
            Log.i(TAG, "initLiveButton mainViewLivePhoneModeList = null");
            return;
        }
        if (elements == null) {
            Log.i(TAG, "initLiveButton elements = null");
            return;
        }
        Log.i(TAG, "initLiveButton()");
        // The button shows only when live photo is supported and the main entry flag is set, and
        // the current mode name is in the given list; only then is the view added to the tab bar
        // elements.
        boolean isLivePhotoModeSwtichButtonVisible = CameraUtil.isLivePhotoSupported(cameraCharacteristics) && mainEntryTypeEnable;
        String currentModeName = currentMode.getModeConfiguration().getName();
        // show the button only in modes listed for live photo and when live photo is supported
        if (mainViewLivePhoneModeList.contains(currentModeName) && isLivePhotoModeSwtichButtonVisible) {
            this.setVisibility(View.VISIBLE);
            elements.add(new UiElementImpl(12, Location.TAB_BAR, this, null, null));
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * set CurrentMode and LiveBtn Type
     * @param currentMode current mode
     * @param pluginManager Plugin Manager
     * @param tipService Tips platform service
     */
    public void setLiveBtnType(final ModePluginWrap currentMode, final IPluginManager pluginManager, final TipsPlatformService tipService) {
        if (currentMode == null) {
            Log.i(TAG, "setLiveBtnType currentMode = null");
            return;
        }
        if (pluginManager == null) {
            Log.i(TAG, "setLiveBtnType pluginManager = null");
            return;
        }
        Log.i(TAG, "setLiveBtnType()");
        // The button toggles: in the live photo mode it targets the photo mode, in any other mode
        // it targets the live photo mode.
        String currentModeName = currentMode.getModeConfiguration().getName();
        final String targetModeName;
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(currentModeName)) {
            targetModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        } else {
            targetModeName = "com.huawei.camera2.mode.livephoto.LivePhotoMode";
        }
        final ModePluginWrap targetMode = pluginManager.getModePlugin(targetModeName);
        // True when the current mode is not live photo; the click then turns live photo on.
        final boolean showNormalButton = "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(targetModeName);
        mIsLivePhotoModeOpen = !showNormalButton;
        final int photoColor;
        // With live photo open, the label describes turning it off and the dots take the live
        // photo color, chosen by CustomConfigurationUtil.isDMSupported; otherwise they take the
        // state-dependent disabled color.
        if (!showNormalButton) {
            this.setContentDescription(getResources().getString(R.string.accessibility_disabled_live_photo));
            if (CustomConfigurationUtil.isDMSupported()) {
                photoColor = R.color.leica_live_photo_color;
            } else {
                photoColor = R.color.platform_live_photo_color;
            }
            setPhotoColor(getResources().getColor(photoColor));
        } else {
            this.setContentDescription(getResources().getString(R.string.accessibility_enable_live_photo));
            int disableColor = getDisablePhotoColor();
            setPhotoColor(disableColor);
        }
        // The click handler captures this target; if the plugin manager has no such mode, clicks
        // only log.
        clickLiveBtn(targetMode, showNormalButton, tipService, pluginManager, targetModeName);
    }

    private void outRingAssitantSizeChangeAnimator() {
        Log.i(TAG, "outRingAssitantSizeChangeAnimator()");

        // Pushes the dots outward by 20 percent starting 100 ms in and lasting 300 ms, then back
        // in over 250 ms from 850 ms, ending at 1100 ms.
        ValueAnimator outOuterRingAssitantEnlargAnimator = ValueAnimator.ofFloat(1.0f, 1.2f);
        outOuterRingAssitantEnlargAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingAssitantSizeChangeAnimator onAnimationUpdate enlarge animation = null");
                    return;
                }
                // The animated factor scales the resting distance, so the value returns to exactly
                // the resting distance at the end.
                mOuterRingAssitantRadius = mFinalOuterRingAssitantRadius * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        outOuterRingAssitantEnlargAnimator.setInterpolator(new LinearInterpolator());
        outOuterRingAssitantEnlargAnimator.setDuration(OUT_OUTER_RING_ASSITANT_ENLARGE_TIME);
        outOuterRingAssitantEnlargAnimator
                .setStartDelay(OUT_OUTER_RING_ASSITANT_ENLARGE_DELAY_TIME);

        ValueAnimator outOuterRingAssitantShrinkAnimator = ValueAnimator.ofFloat(1.2f, 1f);
        outOuterRingAssitantShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingAssitantSizeChangeAnimator onAnimationUpdate shrink animation = null");
                    return;
                }
                mOuterRingAssitantRadius = mFinalOuterRingAssitantRadius * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        outOuterRingAssitantShrinkAnimator.setInterpolator(new LinearInterpolator());
        outOuterRingAssitantShrinkAnimator.setDuration(OUT_OUTER_RING_ASSITANT_SHRINK_TIME);
        // The shrink animator waits 850 ms, so it starts after the enlarge one has ended at 400 ms
        // and the two don't overlap.
        outOuterRingAssitantShrinkAnimator.setStartDelay(mRestoreStartDelay);

        mOutRingAssitantAnimatorSet = new AnimatorSet();
        mOutRingAssitantAnimatorSet.playTogether(outOuterRingAssitantEnlargAnimator,
                outOuterRingAssitantShrinkAnimator);
    }

    private void outRingCircleMissAnimator() {
        Log.i(TAG, "outRingCircleMissAnimator()");

        // Odd dots fade from opaque to invisible in the first 150 ms and return over 200 ms from
        // 850 ms, so they stay hidden in between.
        ValueAnimator outRingCircleMiss = ValueAnimator.ofInt(255, 0);
        outRingCircleMiss.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingCircleMissAnimator onAnimationUpdate miss animation = null");
                    return;
                }
                // Only this alpha field changes; onDraw applies it to the odd-dot paint.
                mOuterRingCircleAlph = (int) animation.getAnimatedValue();

                invalidate();
            }
        });
        outRingCircleMiss.setDuration(OUT_RING_CIRCLE_MISS_TIME);

        ValueAnimator outRingCircleResume = ValueAnimator.ofInt(0, 255);
        outRingCircleResume.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingCircleMissAnimator onAnimationUpdate appear animation = null");
                    return;
                }
                mOuterRingCircleAlph = (int) animation.getAnimatedValue();

                invalidate();
            }
        });
        outRingCircleResume.setDuration(OUT_RING_CIRCLE_RESUME_TIME);
        outRingCircleResume.setStartDelay(mRestoreStartDelay);

        mOutRingCircleMissAnimatorSet = new AnimatorSet();
        mOutRingCircleMissAnimatorSet.playTogether(outRingCircleMiss, outRingCircleResume);
    }

    private void outRingCircleSizeChangeAnimator() {
        Log.i(TAG, "outRingCircleSizeChangeAnimator()");

        // Dots grow to 2.5 times their resting radius in 500 ms, hold, then shrink back over 500
        // ms from 850 ms, ending at 1350 ms, after the rest of the animation.
        ValueAnimator outRingCircleEnlargAnimator = ValueAnimator.ofFloat(1.0f, 2.5f);
        outRingCircleEnlargAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingCircleSizeChangeAnimator onAnimationUpdate enlarge animation = null");
                    return;
                }
                mOuterRingCircleRadius = mFinalOuterRingClcleRadius * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        outRingCircleEnlargAnimator.setInterpolator(new LinearInterpolator());
        outRingCircleEnlargAnimator.setDuration(OUT_RING_CIRCLE_ENLARGE_TIME);

        ValueAnimator outRingCircleShrinkAnimator = ValueAnimator.ofFloat(2.5f, 1f);
        outRingCircleShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingCircleSizeChangeAnimator onAnimationUpdate shrink animation = null");
                    return;
                }
                mOuterRingCircleRadius = mFinalOuterRingClcleRadius * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        outRingCircleShrinkAnimator.setInterpolator(new LinearInterpolator());
        outRingCircleShrinkAnimator.setDuration(OUT_RING_CIRCLE_SHRINK_TIME);
        outRingCircleShrinkAnimator.setStartDelay(mRestoreStartDelay);

        mOutRingCircleAnimatorSet = new AnimatorSet();
        mOutRingCircleAnimatorSet.playTogether(outRingCircleEnlargAnimator,
                outRingCircleShrinkAnimator);
    }

    private void outRingCircleRotateAnimator() {
        Log.i(TAG, "outRingCircleRotateAnimator()");

        // Spins the ring 270 degrees at constant speed over the full 1100 ms.
        mOutRingCircleRotateAnimator = ValueAnimator.ofFloat(0, 270f);
        mOutRingCircleRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Log.i(TAG, "outRingCircleRotateAnimator onAnimationUpdate rotate animation = null");
                    return;
                }
                mOutRingCircleRotateDegree = (Float) animation.getAnimatedValue();

                invalidate();
            }
        });
        mOutRingCircleRotateAnimator.setInterpolator(new LinearInterpolator());
        mOutRingCircleRotateAnimator.setDuration(mDuration);

    }

    private void livePhotoAnimator() {
        // Building this set last lets it reference the three part sets and the spin animator
        // created before it.
        mLivePhotoAnimatorSet = new AnimatorSet();
        if (mLivePhotoAnimatorSet == null) {
            Log.i(TAG, "livePhotoAnimator() mLivePhotoAnimatorSet = null");
            return;
        }
        mLivePhotoAnimatorSet.playTogether(mOutRingCircleAnimatorSet, mOutRingCircleMissAnimatorSet,
                mOutRingAssitantAnimatorSet, mOutRingCircleRotateAnimator);
    }

    /**
     * initInnerCircleSizeChangeAnimator by shrinkAnimatorUpdateListener and enlargeAnimatorUpdateListener
     * @param shrinkAnimatorUpdateListener ShrinkAnimatorUpdateListener
     * @param enlargeAnimatorUpdateListener EnlargeAnimatorUpdateListener
     */
    protected void initInnerCircleSizeChangeAnimator(
            ValueAnimator.AnimatorUpdateListener shrinkAnimatorUpdateListener,
            ValueAnimator.AnimatorUpdateListener enlargeAnimatorUpdateListener) {
        Log.i(TAG, "initInnerCircleSizeChangeAnimator()");
        // Builds a shrink from 1.0 to 0.7 over 350 ms and a return to 1.0 over 300 ms starting 850
        // + 50 = 900 ms, with the caller supplying both update listeners.
        ValueAnimator innerCircleenShrinkAnimator = ValueAnimator.ofFloat(1f,
                0.7f);
        innerCircleenShrinkAnimator.addUpdateListener(shrinkAnimatorUpdateListener);
        innerCircleenShrinkAnimator.setDuration(INNER_CIRCLE_SHRINK_TIME);

        ValueAnimator innerCircleenElargeAnimator = ValueAnimator.ofFloat(0.7f, SHRINK_ENLARGE_SCALE);
        innerCircleenElargeAnimator.addUpdateListener(enlargeAnimatorUpdateListener);
        innerCircleenElargeAnimator.setDuration(INNER_CIRCLE_ENLARGE_TIME);
        innerCircleenElargeAnimator.setStartDelay(mRestoreStartDelay
                + INNER_CIRCLE_ENLARGE_DELAT_START_TIME);

        // The set is stored but this method never starts it.
        mInnerCircleAnimatorSet = new AnimatorSet();
        mInnerCircleAnimatorSet.playTogether(innerCircleenShrinkAnimator,
                innerCircleenElargeAnimator);
    }

    /**
     * OrientationChange Listener
     */
    public class OrientationChangeListener {
        /**
         * onOrientationChanged
         * @param event Orientation
         */
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            // -1 means the orientation is unknown
            if (event == null || event.getOrientationChanged() == -1) {
                // Unknown orientation is ignored so the last known rotation stays in place.
                return;
            }
            mOrientation = event.getOrientationChanged();
            // Events replayed on registration apply without animation, so the initial orientation
            // snaps into place.
            boolean isEnableAnimation = !event.isProducedByRegisterCall();
            LivePhotoView.this.setOrientation(mOrientation, isEnableAnimation);
        }
    }

    private void clickLiveBtn(final ModePluginWrap targetMode, final boolean showNormalButton,
            final TipsPlatformService tipsPltService, final IPluginManager pluginManager, final String targetModeName) {
        // Without a tips service no listener is installed, so any listener from an earlier call
        // stays active.
        if (tipsPltService == null) {
            Log.i(TAG, "clickLiveBtn tipService = null");
            return;
        }
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetMode == null) {
                    Log.i(TAG, "targetMode is null,just return");
                    return;
                }
                Log.i(TAG, "onClick()");
                // Shows the enabled toast when switching into live photo and the disabled toast
                // when leaving it.
                tipsPltService.showToast(getResources().getString(
                        showNormalButton ? R.string.toast_live_photo_enabled
                                : R.string.toast_live_photo_disabled), "live_photo_toast", TIP_SERVICE_TOAST_TIME);
                // Persists the target mode group state with false before switching to the target
                // mode.
                PreferencesUtil.persistModeGroupState(targetModeName, getContext(), false);
                pluginManager.setCurrentMode(targetMode);

            }
        });
    }

    /**
     * AntiColorEvent Listener
     */
    public class AntiColorEventListener {

        /**
         * onAntiColorEvent
         * @param event AntiColorBackgroundEvent
         */
        @Subscribe
        public void onAntiColorEvent(final GlobalChangeEvent.AntiColorBackgroundEvent event) {
            android.util.Log.d(TAG, "onMainViewBackgroundChanged: " + event);
            // End events and null events are skipped so the flag keeps its last value.
            if (event == null || event.isEnd()) {
                return;
            }
            mIsAntiColor = event.isAntiBackground();
            // Refreshing the drawable state rebuilds it through onCreateDrawableState with the new
            // flag.
            refreshDrawableState();
            // The live color stays while live photo is open; otherwise the disabled color is read
            // again on the UI thread against the refreshed state.
            if (!mIsLivePhotoModeOpen) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int disableColor = getDisablePhotoColor();
                        setPhotoColor(disableColor);
                    }
                });
            }
        }
    }
}
