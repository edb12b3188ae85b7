/*
 * Shows the recording timer large at start, then after a delay shrinks the text and moves the view
 * from a BEFORE to an AFTER position worked out per UI type and orientation, while tinting a
 * record or pause icon for light backgrounds. start() posts runNewStartCheck after 100 ms; it
 * builds both animations in startInit and posts runNewRecordingStart 500 ms later, which launches
 * them to wait 3000 ms and then run for 200 ms. The end of the layout animation sets the phase to
 * AFTER and runs the margin refresher. stop() clears isRunning, cancels both animations and
 * restores the BEFORE layout in params.
 */
package com.huawei.camera2.ui.element;

import anim.AnimInterpolator;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import org.greenrobot.eventbus.Subscribe;

/**
 * Reports its layout phase and orientation through the public getMarginCompensating,
 * getMarginLeftRight and getMarginTop, so their answers follow the animation as it moves from
 * BEFORE to AFTER.
 */
public class RecordTimerTextView extends TimerTextView {
    private static final String TAG = RecordTimerTextView.class.getSimpleName();

    /**
     * TextView animation state
     */
    public enum TranslationStatus {

        /**
         * Before animation run
         */
        BEFORE,

        /**
         * In animation running
         */
        RUNNING,

        /**
         * After animation run
         */
        AFTER
    }

    private final static int NUM_2 = 2;
    private final static int NUM_3 = 3;

    /**
     * Wait before the shrink and move animations begin; in Bali display mode the layout
     * animation's wait is shortened by the time already elapsed, capped at this value.
     */
    private static final long ORIGINAL_TO_FINAL_TIME_DELAY = 3000L;
    /**
     * Length of both the text size animation and the layout animation once they begin.
     */
    private static final long ORIGINAL_TO_FINAL_TIME_DURATION = 200L;
    /**
     * Gap added below half the main view height for the ALT_FOLD top margin.
     */
    private static final int ALTA_TIMER_TOP = AppUtil.dpToPixel(16);
    private static final int COUNTDOWN_LIMIT_TIME_SECOMDS = 30;
    private static final int TIME_60_BINARY_SYSTEM_VALUE = 60;
    /**
     * Delay between start() and runNewStartCheck, during which only the pre-display timer is
     * shown.
     */
    private static final int REAL_RECORD_DELAY = 100;
    /**
     * Content description used while recording; the spoken duration replaces it only while paused.
     */
    private static final String STRING_NOT_DESCRIPTION = "\t";
    private static final int ALPLA_OPAQUE = 255;
    private static final int RECORD_TIME_FINAL_TEXT_SIZE = 20;
    private static final int RECORD_TIME_FINAL_TEXT_SIZE_4K = 18;
    /**
     * Starting text size in dip, larger on car products; the scale animation shrinks from here to
     * 20, or to 18 when a maximum duration is set.
     */
    private static final int RECORD_TIME_MAX_DURATION_TEXT_SIZE = ProductTypeUtil.isCarProduct()
            ? 60 : 50;
    /**
     * Target height of params when a car product animates the height instead of a margin.
     */
    private static final int RECORDER_TIMER_SCALE_AFTER_HEIGHT =
            AppUtil.getDimensionPixelSize(R.dimen.recorder_timer_scale_after_height);
    /**
     * Fixed top margin for CAR_DISPLAY, used for both phases.
     */
    private static final int RECORD_TEXT_TOP_AFTER_TRANSLATION = AppUtil.dpToPixel(65);
    /**
     * Used in two places: between startInit and launching the animations, and before a rebuilt
     * Bali layout animation is started.
     */
    private static final long ANIMATION_DELAY_TIME = 500L;

    /**
     * Layout params of this view that the animations and resetLayout change in place;
     * setLayoutParams must supply them before start or stop, or resetLayout dereferences null.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Starting height for the car scale animation and the height that resetLayout restores.
     */
    private int recorderTimerTextHeight;
    private ValueAnimator scaleAnimation;
    private ValueAnimator layoutAnimation;

    /**
     * True from a fresh start until stop; the posted runnables check it, so callbacks still queued
     * after stop do nothing.
     */
    private boolean isRunning;
    private UiType uiType;
    private Runnable marginRefresher;
    /**
     * Wall-clock time when the first Bali layout animation was built, or 0 when not recording;
     * reInitAnimation uses it to work out how much of the 3000 ms wait remains.
     */
    private long recordStartedTime = 0L;
    private boolean isBlink = false;
    private int currentDegree = 0;
    /**
     * Phase that selects BEFORE or AFTER margins for the public getters; set to RUNNING on launch,
     * to AFTER on animation end or jumpToSmall, and to BEFORE on cancel or stop.
     */
    private TranslationStatus translationAnimationStatus = TranslationStatus.BEFORE;
    /**
     * Whether the drawing background is light, as reported by setOnBackgroundChanged; all
     * anti-color tinting depends on it.
     */
    private boolean isWhiteBackground = false;
    /**
     * True once the text has reached its final small size, whether by animation or by jumpToSmall;
     * updateTextAntiColor reads it.
     */
    private boolean isSmallTextSize = false;
    /**
     * Spoken duration that updateDescriptionContent builds from the current text.
     */
    private String description ="";
    /**
     * Set while a zoom center tip is shown in Bali display mode; it makes start skip the animation
     * and jump to the final layout.
     */
    private boolean isCenterTipShown = false;
    private ImageView recordIconView;
    private Bitmap pauseBitmap;
    private Bitmap recordingBitmap;

    /**
     * Posted 500 ms after startInit to launch the animations; jumpToSmall removes it so a jump is
     * not followed by a replay.
     */
    private Runnable animationRunnable = this::runNewRecordingStart;

    /**
     * Posted by start after 100 ms to begin the timer and its animations.
     */
    private Runnable runnable = this::runNewStartCheck;
    /**
     * Posted by startInit with a 3700 ms delay to recheck the icon tint once the layout should be
     * final.
     */
    private Runnable timerStartAntiColorRunnable = this::runNewIconTintCheck;

    /**
     * Instantiates a new RecordTimerTextView
     *
     * @param context
     *            Application Context
     */
    public RecordTimerTextView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new RecordTimerTextView
     *
     * @param context Application Context
     * @param attrs Android attribute
     */
    public RecordTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new RecordTimerTextView
     *
     * @param context
     *            Application Context
     * @param attrs
     *            Android attribute
     * @param defStyle
     *            Android style
     */
    public RecordTimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * check for animation start time in Bali mode,
     * used for time compensate in max 3s animation
     *
     * @param recordAniStartedTime time elapsed since the start record animation was started
     * @return most recent start record animation time
     */
    private long checkAniStartedTime (long recordAniStartedTime) {
        // Example: a first call with 0 stores the current time and returns 0, so the caller's
        // start delay stays at the full 3000 ms; a call with 4500 is capped to 3000, so the delay
        // becomes 0; a call with 1200 is returned unchanged, leaving 1800 ms.
        if (recordAniStartedTime == 0L) {
            // record animation just be started the first time
            recordStartedTime = System.currentTimeMillis();
        } else if (recordAniStartedTime > ORIGINAL_TO_FINAL_TIME_DELAY) {
            // over 3s
            recordAniStartedTime = ORIGINAL_TO_FINAL_TIME_DELAY;
        } else {
            Log.debug(TAG, "Reinit time is valid");
        }

        return recordAniStartedTime;
    }

    /**
     * get the margin compensation according to orientation
     *
     * @param status in animation, can be BEFORE or AFTER.
     * @param curDegree current orientation
     * @return margin compensation
     */
    private static int getMarginCompensating(TranslationStatus status, final int curDegree) {
        // Only the BEFORE phase at 90 degrees gives a nonzero value, the marginTop dimension;
        // AFTER in landscape and BEFORE at 270 give 0, and any portrait degree logs an error and
        // gives 0.
        int marginTop = 0;

        if (status == TranslationStatus.AFTER) {
            // AFTER state
            if ((curDegree == 90) || (curDegree == 270)) {
                // landscape, no compensating
            } else {
                Log.error(TAG, "getMarginCompensating oriention error");
            }
        } else {
            // BEFORE state
            if (curDegree == 270) {
                // landscape reverse, no compensating
            } else if (curDegree == 90) {
                // landscape
                marginTop = AppUtil.getDimensionPixelSize(R.dimen.marginTop);
            } else {
                Log.error(TAG, "getMarginCompensating oriention error");
            }
        }
        return marginTop;
    }

    /**
     * get recordIcon margin left
     *  @param status in animation, can be BEFORE or AFTER.
     * @param curDegree current orientation
     */
    private static int getMarginLeftRight(final TranslationStatus status, final int curDegree) {
        // Only landscape degrees have values, and each phase and direction reads its own
        // dimension; 0 and 180 log an error and return 0.
        int marginLeftRight = 0;

        if (status == TranslationStatus.AFTER) {
            // AFTER state
            if (curDegree == 270) {
                // landscape reverse
                marginLeftRight = AppUtil.getDimensionPixelSize(R.dimen.landscape_reverse_after_marginLeftRight);
            } else if (curDegree == 90) {
                // landscape
                marginLeftRight = AppUtil.getDimensionPixelSize(R.dimen.landscape_after_marginLeftRight);
            } else {
                Log.error(TAG, "getMarginLeftRight oriention error");
            }
        } else {
            // BEFORE state
            if (curDegree == 270) {
                // landscape reverse
                marginLeftRight = AppUtil.getDimensionPixelSize(R.dimen.landscape_reverse_before_marginLeftRight);
            } else if (curDegree == 90) {
                // landscape
                marginLeftRight = AppUtil.getDimensionPixelSize(R.dimen.landscape_before_marginLeftRight);
            } else {
                Log.error(TAG, "getMarginLeftRight oriention error");
            }
        }
        return marginLeftRight;
    }

    /**
     * get recordIcon margin top
     *
     * @param context application context
     * @param status  in animation, can be BEFORE or AFTER.
     * @param curType ui type
     * @param curDegree current orientation
     * @return marginTop that RecordIcon need to move
     */
    private static int getMarginTop(Context context, final TranslationStatus status, UiType curType,
                                    final int curDegree) {
        int marginTop;
        BaseUiModel uiModel = BaseUiModel.from(context);

        // The UI type is checked first and overrides phase and degree for car, TAH_FULL, BAL_FOLD,
        // pad and ALT_FOLD; those paths return the same top for BEFORE and AFTER, so a layout
        // animation built from them starts and ends at equal values.
        if(curType == UiType.CAR_DISPLAY){
            marginTop = getTopOnCar();
        } else if (curType == UiType.TAH_FULL) {
            marginTop = getTopOnTahFull(uiModel);
        } else if (curType == UiType.BAL_FOLD) {
            marginTop = getTopOnBalFold(uiModel);
        } else if (curType == UiType.LAND_PAD || curType == UiType.PORTRAIT_PAD) {
            marginTop = getTopOnPad();
        } else if (curType == UiType.ALT_FOLD) {
            marginTop = AltProductUtil.getHalfMainViewHeight(context) + ALTA_TIMER_TOP;
        } else if (status == TranslationStatus.AFTER || !uiModel.isSupportAdaptiveUiUpdater(context)) {
            marginTop = getTopNormal(status, uiModel, curDegree);
        } else {
            marginTop = uiModel.getFixedPreviewPlaceHolderRect().get().top;
        }
        return marginTop;
    }

    private Bitmap getPauseBitmap() {
        // Built once from the pause drawable with a shadow and cached for later pause and
        // background updates.
        if (pauseBitmap == null) {
            final Drawable assistButtonPause = AppUtil.getDrawable(R.drawable.basic_shape_recording_pause);
            pauseBitmap = ShadowUtil.createShadowedBitmap(assistButtonPause);
        }
        return pauseBitmap;
    }

    private Bitmap getRecordingBitmap() {
        if (recordingBitmap == null) {
            final Drawable assistButtonRecording = AppUtil.getDrawable(R.drawable.basic_shape_recording);
            recordingBitmap = ShadowUtil.createShadowedBitmap(assistButtonRecording);
        }
        // Density is reapplied on every call, so the cached bitmap follows the current display
        // density; the check skips this when no bitmap was created.
        if (recordingBitmap != null) {
            recordingBitmap.setDensity((int) AppUtil.getDisplayDensity());
        }
        return recordingBitmap;
    }

    private static int getTopNormal(TranslationStatus status, BaseUiModel uiModel, int curDegree) {
        int marginTop;
        // AFTER example outside Bali mode: a tab bar with top 100 and height 80 and a text height
        // of 40 gives 100 + (80 - 40) * 0.5 = 120.
        if (status == TranslationStatus.AFTER) {
            // AFTER state
            if (ViewAnimUtil.isBaliDisplayMode()) {
                // In Bali display mode only 0 degrees uses the portrait dimension; every other
                // degree, 180 included, uses the landscape one.
                if (curDegree == 0) {
                    marginTop = AppUtil.getDimensionPixelSize(R.dimen.portrait_below_800_after_margintop);
                } else {
                    marginTop = AppUtil.getDimensionPixelSize(R.dimen.landscape_below_800_after_margintop);
                }
            } else {
                // centered vertically in the tab bar
                marginTop = (int) (uiModel.getTabBarRect().get().top +
                        (uiModel.getTabBarRect().get()
                                .height() - UiUtil.getRecorderTimerTextHeight()) * 0.5f);
            }
        } else {
            // BEFORE state
            marginTop = uiModel.getTabBarRect().get().bottom;
            // BEFORE starts below the tab bar and adds half of each wider aspect's extra height
            // when that aspect is supported, so both shifts add up when both ratios are supported.
            if (CameraUtil.isWide3to2Supported()) {
                marginTop = (int) (marginTop + PreviewMarginCalculator.get3to2Diff4to3HeightHalf());
            }

            if (CameraUtil.isWideSixteenToNineSupported()) {
                marginTop = (int) (marginTop + PreviewMarginCalculator.get16to9Diff4to3HeightHalf());
            }

            // Bali display mode discards the tab-bar value and both aspect shifts and uses a fixed
            // dimension; Bali normal mode then adds 37 dp to whatever value is current.
            if (ViewAnimUtil.isBaliDisplayMode()) {
                marginTop = AppUtil.getDimensionPixelSize(R.dimen.portrait_below_800_before_margintop);
            }

            if (ViewAnimUtil.isBaliNormalMode()) {
                marginTop = marginTop + AppUtil.dpToPixel(37);
            }
        }
        return marginTop;
    }

    private static int getTopOnBalFold(BaseUiModel uiModel) {
        int marginTop;
        UiInfo uiInfo = uiModel.getUiInfo().get();
        // Notch height, or 0 when no UI info is available.
        marginTop = (uiInfo != null) ? uiInfo.notchHeight : 0;
        return marginTop;
    }

    private static int getTopOnCar() {
        return RECORD_TEXT_TOP_AFTER_TRANSLATION;
    }

    private static int getTopOnPad() {
        int marginTop;
        // The pad top is the status bar height plus the pad timer offset, both read from
        // dimensions.
        int padStatusBarHeight = AppUtil.getDimensionPixelSize(R.dimen.status_bar_disp_pad);
        int padCameraHeight = AppUtil.getDimensionPixelSize(R.dimen.timer_text_view_pad);
        marginTop = padCameraHeight + padStatusBarHeight;
        return marginTop;
    }

    private static int getTopOnTahFull(BaseUiModel uiModel) {
        int marginTop;
        // The timer height is converted with toBaseDimension before it is subtracted from the
        // TAH_FULL preview margin top.
        int tahFullDisplayStatus = PreviewMarginCalculator.getTahFullPreviewMarginTop(uiModel);
        int tahFullCameraHeight = AppUtil.getDimensionPixelSize(R.dimen.timer_text_view_land);
        tahFullCameraHeight = AppUtil.toBaseDimension(tahFullCameraHeight);
        marginTop = tahFullDisplayStatus - tahFullCameraHeight;
        return marginTop;
    }

    private void initLayoutAnimation(UiType curtype) {
        // Form used by startInit, with zero elapsed time and the current degree; in Bali mode this
        // is the call that records recordStartedTime.
        initLayoutAnimation(curtype, 0L, currentDegree);
    }

    private void initLayoutAnimation(UiType curType, long originalToFinalTimeDelay, int curDegree) {
        // Car products animate the view height and other products animate a margin; either branch
        // must leave layoutAnimation non-null before the listener below is added.
        if (ProductTypeUtil.isCarProduct()) {
            initLayoutScaleAnim();
        } else {
            initLayoutTransAnim(curType, originalToFinalTimeDelay, curDegree);
        }

        layoutAnimation.addListener(new AnimatorListenerAdapter() {

            // Runs the refresher set by setRefresher; skipped when none is set.
            private void runMarginRefresh() {
                if (marginRefresher != null) {
                    marginRefresher.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled layout animation puts the phase back to BEFORE, so the getters
                // report the starting margins.
                translationAnimationStatus = TranslationStatus.BEFORE;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The refresher runs on the main thread after the phase becomes AFTER, so it reads
                // the final margins through the getters.
                translationAnimationStatus = TranslationStatus.AFTER;
                HandlerThreadUtil.runOnMainThread(() -> runMarginRefresh());
            }
        });
    }

    private void initLayoutScaleAnim() {
        // Animates params.height from the recorded text height to the scaled height, with the same
        // delay and duration as the text size animation.
        layoutAnimation = ValueAnimator.ofInt(recorderTimerTextHeight, RECORDER_TIMER_SCALE_AFTER_HEIGHT);
        layoutAnimation.setDuration(ORIGINAL_TO_FINAL_TIME_DURATION);
        layoutAnimation.setStartDelay(ORIGINAL_TO_FINAL_TIME_DELAY);
        layoutAnimation.setInterpolator(new AnimInterpolator());
        layoutAnimation.addUpdateListener(animation -> applyScaleHeightUpdate(animation));
    }

    private void initLayoutTransAnim(UiType curType, long originalToFinalTimeDelay, int curDegree) {
        long currentAniStartedTimeDelay = originalToFinalTimeDelay;
        // In Bali display mode the animated value depends on orientation: portrait animates the
        // top margin and landscape the left margin, and applyTransUpdate writes it to the matching
        // side.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            /**
             * for both portrait and landscape
             * Portrait Y Translation, Landscape X Translation
             */
            if (curDegree != 90 && curDegree != 270) {
                // portrait
                layoutAnimation = ValueAnimator.ofInt(getMarginTop(getContext(), TranslationStatus.BEFORE, curType, curDegree),
                                                      getMarginTop(getContext(), TranslationStatus.AFTER, curType, curDegree));
            } else {
                // landscape
                layoutAnimation = ValueAnimator.ofInt(getMarginLeftRight(TranslationStatus.BEFORE, curDegree),
                                                      getMarginLeftRight(TranslationStatus.AFTER, curDegree));
            }

            // Called with 0 on the first build, this records the start time; on a rebuild it
            // returns the elapsed time clamped to 3000, so the wait is 3000 minus it. Example: a
            // rebuild 1200 ms after the first build gets a start delay of 1800 ms.
            currentAniStartedTimeDelay = checkAniStartedTime(originalToFinalTimeDelay);

            layoutAnimation.setStartDelay(ORIGINAL_TO_FINAL_TIME_DELAY - currentAniStartedTimeDelay);
        } else {
            // Outside Bali mode the range uses the currentDegree field rather than the curDegree
            // parameter, with the full 3000 ms delay.
            layoutAnimation = ValueAnimator.ofInt(getMarginTop(getContext(), TranslationStatus.BEFORE, curType, currentDegree),
                                                  getMarginTop(getContext(), TranslationStatus.AFTER, curType, currentDegree));
            layoutAnimation.setStartDelay(ORIGINAL_TO_FINAL_TIME_DELAY);
        }
        layoutAnimation.setDuration(ORIGINAL_TO_FINAL_TIME_DURATION);
        layoutAnimation.setInterpolator(new AnimInterpolator());
        layoutAnimation.addUpdateListener(animation -> applyTransUpdate(curDegree, animation));
        // Starts the animation here only for a Bali rebuild with a positive elapsed time; a first
        // build is started later by startRecordingAnimation.
        reStartLayoutAnimation(currentAniStartedTimeDelay);
    }

    private void initScaleAnimation() {
        // A positive maximum duration selects the smaller final size, 18 instead of 20.
        if (maxRecorderDuration > 0) {
            scaleAnimation = ValueAnimator.ofInt(RECORD_TIME_MAX_DURATION_TEXT_SIZE, RECORD_TIME_FINAL_TEXT_SIZE_4K);
        } else {
            scaleAnimation = ValueAnimator.ofInt(RECORD_TIME_MAX_DURATION_TEXT_SIZE, RECORD_TIME_FINAL_TEXT_SIZE);
        }
        scaleAnimation.setDuration(ORIGINAL_TO_FINAL_TIME_DURATION);
        scaleAnimation.setStartDelay(ORIGINAL_TO_FINAL_TIME_DELAY);
        // End delegates to cancel, so the final size and isSmallTextSize are set whether the
        // animation finishes or is cancelled.
        scaleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            maxRecorderDuration > 0 ? RECORD_TIME_FINAL_TEXT_SIZE_4K : RECORD_TIME_FINAL_TEXT_SIZE);
                isSmallTextSize = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationCancel(animation);
            }
        });
        scaleAnimation.setInterpolator(new AnimInterpolator());

        scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Each frame sets the interpolated integer size in dip.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) animation.getAnimatedValue());
            }
        });
    }

    private void jumpToSmall() {
        // A running animation is cancelled first so its frame updates cannot overwrite the final
        // values set below.
        if (translationAnimationStatus == TranslationStatus.RUNNING) {
            stopRecordingAnimation();
        }

        // remove the post callback
        removeCallbacks(animationRunnable);

        // A paused recording shows its icon fully opaque.
        if (state == State.PAUSE && recordIconView != null) {
            recordIconView.setImageAlpha(ALPLA_OPAQUE);
        }

        // full result state
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    maxRecorderDuration > 0 ? RECORD_TIME_FINAL_TEXT_SIZE_4K : RECORD_TIME_FINAL_TEXT_SIZE);
        // landscape
        if (currentDegree == 90 || currentDegree == 270) {
            // Landscape sets only the left margin and portrait only the top margin, each from the
            // AFTER phase, matching the sides that applyTransUpdate animates.
            params.setMargins(getMarginLeftRight(TranslationStatus.AFTER, currentDegree), 0, 0, 0);
        } else { // portrait
            params.setMargins(0, getMarginTop(getContext(), TranslationStatus.AFTER, uiType, currentDegree), 0, 0);
        }
        if (recordIconView != null) {
            recordIconView.setVisibility(View.VISIBLE);
        }
        // Marked AFTER directly, since no animation end callback fires for this jump.
        translationAnimationStatus = TranslationStatus.AFTER;
        isSmallTextSize = true;
    }

    void applyScaleHeightUpdate(ValueAnimator animation) {
        // The Integer check guards the cast; any other value type leaves the height unchanged.
        Object animationObj = animation.getAnimatedValue();
        if (animationObj instanceof Integer) {
            params.height = (Integer) animationObj;
        }
    }

    private void applyTransUpdate(int curDegree, ValueAnimator animation) {
        // Bali mode uses the degree captured when the animation was built, with 0 and 180 as
        // portrait; other modes read the live currentDegree and ignore frames in landscape,
        // leaving the margin as it was.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            if (curDegree == 0 || curDegree == 180) {
                // portrait
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
            } else {
                // landscape
                params.setMargins((Integer) animation.getAnimatedValue(), 0, 0, 0);
            }
        } else {
            if (currentDegree == 0 || currentDegree == 180) { // portrait only
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
            }
        }
    }

    private void runNewRecordingStart() {
        // Returns without effect if stop ran during the 500 ms wait.
        if (!isRunning) {
            return;
        }

        startRecordingAnimation();
        // Also restores full icon opacity when the recording was paused before the animations
        // launched.
        if (state == State.PAUSE && recordIconView != null) {
            recordIconView.setImageAlpha(ALPLA_OPAQUE);
        }
    }

    // start whole process for record
    private void runNewStartCheck() {
        // Returns without effect if stop ran within the 100 ms after start.
        if (!isRunning) {
            return;
        }
        // normal state
        startInit();
        // bali && center tips shown, jump to final state
        if (ViewAnimUtil.isBaliDisplayMode() && isCenterTipShown) {
            // jumpToSmall leaves the final layout in place, and the view is then made visible,
            // undoing the INVISIBLE that start set for this case.
            jumpToSmall();
            setVisibility(View.VISIBLE);
        } else {
            // no center tips shown, normal animation
            postDelayed(animationRunnable, ANIMATION_DELAY_TIME);
        }
    }

    public void runNewIconTintCheck() {
        // Runs only with a light background and while not stopped; non-landscape degrees under an
        // active light leak mask get normal colors and all other cases get anti colors, then the
        // icon tint and drawable state are refreshed.
        if (isWhiteBackground && state != State.STOP) {
            if ((currentDegree != 90 && currentDegree != 270) && ViewAnimUtil.isLightLeakMaskActive()) {
                isAntiBackground = false;
            } else {
                isAntiBackground = true;
            }
            updateRecordIconColor();
            refreshDrawableState();
        }
    }

    private void runPauseIconUpdate() {
        // While paused, the view speaks the last computed duration and the icon switches to the
        // shadowed pause bitmap at full opacity; updateRecordIconColor applies the pause tint.
        setContentDescription(description);
        if (recordIconView != null) {
            recordIconView.setImageBitmap(getPauseBitmap());
            updateRecordIconColor();
            recordIconView.setImageAlpha(ALPLA_OPAQUE);
        }
    }

    private void runResumeIconUpdate() {
        // On resume the description goes back to the tab string and the tint is recomputed before
        // the recording bitmap is set; outside pause the tint is cleared.
        setContentDescription(STRING_NOT_DESCRIPTION);
        if (recordIconView != null) {
            updateRecordIconColor();
            recordIconView.setImageBitmap(getRecordingBitmap());
        }
    }

    /**
     * Passes 0 as the maximum duration; when maxRecorderDuration is 0, initScaleAnimation and
     * jumpToSmall use the 20 dip final size rather than 18.
     */
    public void clear(){
        isBlink = false;
        setMaxRecorderDuration(0);
    }

    private void runBackgroundIconUpdate() {
        if (recordIconView != null) {
            // Same icon update as a pause but leaves the content description alone; used when the
            // background changes during a pause.
            recordIconView.setImageBitmap(getPauseBitmap());
            updateRecordIconColor();
            recordIconView.setImageAlpha(ALPLA_OPAQUE);
        }
    }

    /**
     * Run on the main thread by start when a paused recording is started again.
     */
    public void runStartIconVisible() {
        if (recordIconView != null) {
            recordIconView.setVisibility(View.VISIBLE);
        }
    }

    private void runStartResumeIcon() {
        // Same as runResumeIconUpdate, run on the main thread by a fresh start.
        setContentDescription(STRING_NOT_DESCRIPTION);
        if (recordIconView != null) {
            updateRecordIconColor();
            recordIconView.setImageBitmap(getRecordingBitmap());
        }
    }

    /**
     * for some case, duration of the animation should somehow be reduced since the start time.
     * this method checks for the remaining duration and start the animation with that time
     *
     * @param currentAniStartedTimeDelay duration of now when the animation was started
     */
    private void reStartLayoutAnimation(long currentAniStartedTimeDelay) {
        // Only Bali display mode with a positive elapsed time restarts the animation here; the
        // start is posted 500 ms later, after which the animation's own start delay applies.
        if (!ViewAnimUtil.isBaliDisplayMode() || currentAniStartedTimeDelay <= 0) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutAnimation.start();
            }
        }, ANIMATION_DELAY_TIME);
    }

    private void resetLayout() {
        // Restores the BEFORE layout: large text, the original height and the BEFORE top margin
        // for the current type and degree, clearing any left margin set in landscape.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, RECORD_TIME_MAX_DURATION_TEXT_SIZE);
        isSmallTextSize = false;
        params.height = recorderTimerTextHeight;
        params.setMargins(0, getMarginTop(getContext(), TranslationStatus.BEFORE, uiType, currentDegree), 0, 0);
    }

    private void startInit() {
        // Both animations are rebuilt on every start after the text size is reset, so a changed
        // maximum duration, UI type or degree from a previous recording is picked up.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, RECORD_TIME_MAX_DURATION_TEXT_SIZE);
        isSmallTextSize = false;
        initScaleAnimation();
        initLayoutAnimation(uiType);
        // The initial anti-color follows only the background; the posted check refines it. 3700 ms
        // is the 500 ms post delay plus the 3000 ms start delay plus the 200 ms duration, which is
        // when the layout animation ends on the normal path.
        isAntiBackground = isWhiteBackground;
        refreshDrawableState();
        postDelayed(timerStartAntiColorRunnable, 3700);
        super.start();
    }

    private void startRecordingAnimation() {
        if (recordIconView != null) {
            recordIconView.setVisibility(View.VISIBLE);
        }

        // With a zoom tip shown in Bali mode the animations are skipped; otherwise both start
        // together and each waits its 3000 ms delay.
        if (ViewAnimUtil.isBaliDisplayMode() && isCenterTipShown) {
            setVisibility(View.VISIBLE);
            jumpToSmall();
        } else {
            scaleAnimation.start();
            layoutAnimation.start();
            translationAnimationStatus = TranslationStatus.RUNNING;
        }
    }

    private void stopRecordingAnimation() {
        // cancel the two animation when TimerText stop
        // if one of the value is not used ever, then it will be null
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }

        if (layoutAnimation != null) {
            layoutAnimation.cancel();
        }
        // Set after both cancels so the phase is BEFORE whatever callbacks the cancels triggered.
        translationAnimationStatus = TranslationStatus.BEFORE;
    }

    /***
    *  update the record/pause Icon color
    */
    private void updateRecordIconColor() {
        ColorStateList colorList = null;
        // Tints only while paused on a light background, using anti or normal color by
        // isAntiBackground; in every other case a null list removes any tint.
        if (isWhiteBackground && state == State.PAUSE) {
            colorList = ColorStateList.valueOf(isAntiBackground ? DevkitUiUtil.getAntiColor()
                                               : DevkitUiUtil.getNormalColor());
        }
        if (recordIconView != null) {
            recordIconView.setImageTintList(colorList);
        }
    }

    /**
     * set the timer text color.
     */
    private void updateTextAntiColor() {
        if (isWhiteBackground) {
            // On a light background, upright degrees with an active light leak mask and the small
            // text use normal colors; all other light cases use anti colors.
            if ((currentDegree == 0 || currentDegree == 180) && ViewAnimUtil.isLightLeakMaskActive() && isSmallTextSize) {
                isAntiBackground = false;
            } else {
                isAntiBackground = true;
            }
            // outfold product with front camera
            if(ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()){
                // Out-fold products with a front camera and full display force anti colors,
                // overriding the degree check above.
                isAntiBackground = true;
            }
        } else {
            // A dark background always uses normal colors.
            isAntiBackground = false;
        }
        refreshDrawableState();
    }

    /**
     * get record MarginCompensating
     */
    public int getMarginCompensating() {
        // These three getters pass the current phase and degree to the static helpers, so their
        // answers change when the layout animation ends or is cancelled.
        return getMarginCompensating(translationAnimationStatus, currentDegree);
    }

    /**
     * get record MarginLeftRight
     */
    public int getMarginLeftRight() {
        return getMarginLeftRight(translationAnimationStatus, currentDegree);
    }

    /**
     * get record MarginTop
     * @param curType current ui type
     * @return  marginTop
     */
    public int getMarginTop(UiType curType) {
        return getMarginTop(getContext(), translationAnimationStatus, curType, currentDegree);
    }

    /**
     * get seconds num from input string
     *
     * @param time
     *            camera up time.
     * @return long value in long value.
     */
    protected int getSeconds(String time) {
        String[] stringArray = time.split(":");
        int hours = 0;
        int min = 0;
        int sec = 0;
        // Three parts are read as hours:minutes:seconds, two as minutes:seconds and one as
        // seconds; hours are taken as parsed, while minutes and seconds that do not parse above 0
        // count as 0. Example: "01:02:03" gives 1*3600 + 2*60 + 3 = 3723, and "2:30" gives 150.
        if (stringArray.length == NUM_3) {
            hours = Util.parsePositiveInt(stringArray[0]);
            min = Util.parsePositiveInt(stringArray[1]) > 0 ? Util.parsePositiveInt(stringArray[1]) : 0;
            sec = Util.parsePositiveInt(stringArray[2]) > 0 ? Util.parsePositiveInt(stringArray[2]) : 0;
        } else if (stringArray.length == NUM_2) {
            min = Util.parsePositiveInt(stringArray[0]) > 0 ? Util.parsePositiveInt(stringArray[0]) : 0;
            sec = Util.parsePositiveInt(stringArray[1]) > 0 ? Util.parsePositiveInt(stringArray[1]) : 0;
        } else if (stringArray.length == 1) {
            if (Util.parsePositiveInt(stringArray[0]) > 0) {
                sec = Util.parsePositiveInt(stringArray[0]);
            }
        } else {
            // Any other number of parts logs an error and yields 0; the time string must not be
            // null, since split is called on it.
            Log.error(TAG, "invlaid time string array length");
        }
        return hours * TIME_60_BINARY_SYSTEM_VALUE * TIME_60_BINARY_SYSTEM_VALUE
            + min * TIME_60_BINARY_SYSTEM_VALUE + sec;
    }

    /**
     * check if the record time view is running
     */
    public boolean isRunning() {
        // Also true during a countdown, so callers treat a countdown as running.
        return isRunning || isCountDown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bus subscription exists only in Bali display mode, the only mode in which center
        // tips change the animation; detach uses the same check before unregistering.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            busRegister(this);
        }
    }

    @Subscribe(sticky = true)
    public void onCenterTipShownEvent(GlobalChangeEvent.CenterTipShownEvent event) {
        // Declared sticky, so the last such event posted as sticky is delivered when the view
        // registers.
        if (event.isCenterTipShown()) {
            if (!ViewAnimUtil.isBaliDisplayMode()) {
                return;
            }

            /**
             * Video Zoom Tip should just be supported
             */
            TipType tipType = event.getTipType();
            if (tipType == null) {
                return;
            }
            // Only the three zoom tip types set the flag, and other shown tips leave it unchanged;
            // if recording is already running, the layout jumps straight to its final state.
            if (tipType == TipType.ZOOM || tipType == TipType.ZOOM_MAIN_LENS || tipType == TipType.ZOOM_WIDE_ANGLE) {
                this.isCenterTipShown = true;
                if (isRunning) {
                    jumpToSmall();
                }
            }
        } else {
            // Any hidden event clears the flag, in any display mode.
            this.isCenterTipShown = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ViewAnimUtil.isBaliDisplayMode()) {
            busUnregister(this);
        }
    }

    /**
     * update the ui type and the layout animation range
     *
     * @param curType current ui type
     */
    public void onUiType(UiType curType) {
        this.uiType = curType;
        // Only re-ranges an existing animation; the next startInit builds a new one from the
        // stored type.
        if (layoutAnimation != null) {
            // Bali landscape uses left margins; every other case uses top margins for the new
            // type.
            if (ViewAnimUtil.isBaliDisplayMode() && currentDegree != 0 && currentDegree != 180) {
                // landscape
                layoutAnimation.setIntValues(getMarginLeftRight(TranslationStatus.BEFORE, currentDegree),
                        getMarginLeftRight(TranslationStatus.AFTER, currentDegree));
            } else {
                layoutAnimation.setIntValues(getMarginTop(getContext(), TranslationStatus.BEFORE, curType, currentDegree),
                        getMarginTop(getContext(), TranslationStatus.AFTER, curType, currentDegree));
            }
        }
    }

    @Override
    public void pause() {
        // The parent pauses first; the icon and description change is queued to the main thread.
        super.pause();
        HandlerThreadUtil.runOnMainThread(this::runPauseIconUpdate);
    }

    /**
     * rebuild the layout animation for a new orientation while it is still waiting to start
     *
     * @param curDegree current orientation
     */
    public void reInitAnimation(int curDegree) {
        // Rebuilds only in Bali mode, for an animation that exists, is not running and was built
        // less than 3000 ms ago. Listeners are removed before cancel so the old cancel callback
        // does not reset the phase, then initLayoutAnimation builds and posts a new one with the
        // remaining wait.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            if (layoutAnimation != null && !layoutAnimation.isRunning() && recordStartedTime != 0L
                    && System.currentTimeMillis() - recordStartedTime < ORIGINAL_TO_FINAL_TIME_DELAY) {
                layoutAnimation.removeAllUpdateListeners();
                layoutAnimation.removeAllListeners();
                layoutAnimation.cancel();
                initLayoutAnimation(uiType, System.currentTimeMillis() - recordStartedTime, curDegree);
            }
        }
    }

    @Override
    public void resume() {
        // The parent resumes first; the recording icon update is queued to the main thread.
        super.resume();
        HandlerThreadUtil.runOnMainThread(this::runResumeIconUpdate);
    }

    public void setCurrentDegree(int degree) {
        // A degree change recomputes both the text anti-color and the icon tint.
        this.currentDegree = degree;
        updateTextAntiColor();
        updateRecordIconColor();
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        this.params = params;
    }

    /**
     * notify the effective drawing target background changes
     * @param onA set true if the show color needs to be changed
     */
    public void setOnBackgroundChanged(boolean onA) {
        // onA is the light-background flag; text colors update at once, and the icon is redrawn
        // only while paused, since only the pause icon is tinted.
        isWhiteBackground = onA;
        updateTextAntiColor();
        if (state == State.PAUSE) {
            HandlerThreadUtil.runOnMainThread(this::runBackgroundIconUpdate);
        }
    }

    public void setRecordIconView(ImageView view) {
        this.recordIconView = view;
    }

    public void setRecorderTimerTextHeight(int height) {
        this.recorderTimerTextHeight = height;
    }

    public void setRefresher(Runnable r) {
        marginRefresher = r;
    }

    @Override
    public void start() {
        Log.debug(TAG, "record timer start state = " + state);
        // A start while paused acts as a resume and shows the icon again, without touching the
        // animations.
        if (state == State.PAUSE) {
            resume();
            HandlerThreadUtil.runOnMainThread(this::runStartIconVisible);
        } else {
            Log.debug(TAG, "record timer start isRunning = " + isRunning);
            // A fresh start clears the Bali start time and marks the view running before posting,
            // so the posted check sees isRunning true.
            recordStartedTime = 0;
            isRunning = true;
            super.preDisplayTimer();
            // With a zoom tip shown in Bali mode the view stays hidden until runNewStartCheck
            // jumps to the final layout.
            if (ViewAnimUtil.isBaliDisplayMode() && isCenterTipShown) {
                setVisibility(View.INVISIBLE);
            }
            postDelayed(runnable, REAL_RECORD_DELAY);
            HandlerThreadUtil.runOnMainThread(this::runStartResumeIcon);
        }
    }

    @Override
    public void stop() {
        Log.info(TAG, "stop");
        // Cleared first so that runNewStartCheck and runNewRecordingStart, if still queued, return
        // without doing anything.
        isRunning = false;
        super.stop();
        recordStartedTime = 0L;
        stopRecordingAnimation();
        if (recordIconView != null) {
            recordIconView.setVisibility(GONE);
        }

        Log.info(TAG, "remove timer start anti color runnable");
        // The tint check is removed explicitly because it is not guarded by isRunning.
        removeCallbacks(timerStartAntiColorRunnable);
        // resetLayout runs last so it overrides whatever the cancelled animations left in params.
        resetLayout();
    }

    /**
     * queue accessibility event
     */
    @Override
    protected void updateDescription() {
        // Speaks the description last built by updateDescriptionContent.
        announceForAccessibility(description);
    }

    /**
     * update description content
     */
    @Override
    protected void updateDescriptionContent() {
        // Builds the spoken duration from the displayed text plus the localized word for seconds.
        String time = getText().toString();
        String seconds = getContext().getString(R.string.accessibility_second);
        description = StringUtil.convertTimeToDuration(getContext(), time, seconds);
    }

    /**
     * Static form of runNewStartCheck, called by the dispatch runnables.
     */
    public static void runNewStartCheck(RecordTimerTextView target) {
        // Lets code that holds only a view reference run the start check on it; the view's own
        // isRunning guard still applies.
        target.runNewStartCheck();
    }

    /**
     * Static form of runNewIconTintCheck, the icon tint update scheduled after the start; called
     * by the dispatch runnables.
     */
    public static void runScheduledUpdate(RecordTimerTextView target) {
        // Runs the same tint check that startInit schedules, without waiting for the 3700 ms post.
        target.runNewIconTintCheck();
    }

    /**
     * Static form of runStartResumeIcon, called by the dispatch runnables.
     */
    public static void runStartResumeIcon(RecordTimerTextView target) {
        // Applies the resume description and recording icon on the calling thread, whereas start
        // routes this through runOnMainThread.
        target.runStartResumeIcon();
    }
}
