/*
 * Shows short tips in a horizontal scroll view in the notch area while the front camera is in use,
 * animating the view's width and alpha to open and close each tip. Callers build a tip as a bit
 * set with setTip and unSetTip, then call showTip. While no tip runs, bits go to currentFlag and
 * getTip turns them into text. While a tip runs, bits collect in nextFlag, and showTip instead
 * cancels the running animation and plays a collapse whose end moves nextFlag into currentFlag and
 * shows again. Tips no wider than a fixed sample sentence open, hold and close; wider ones run a
 * marquee. init must come before updateNotchArea.
 */
package com.huawei.camera2.ui.element;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;

import screenshot.MultiModeUpdateListener;

import unnamed.PathJoiner;

/**
 * Shows tips in the notch area.
 *
 * To add a new type of tip, add its flag in setTip() and unSetTip(), and its text in getTip().
 */

public class NotchTipArea extends RelativeLayout {
    private static final String TAG = NotchTipArea.class.getSimpleName();

    private static final int MARQUEE_TIME = 9000;

    /**
     * Pixels subtracted from the scroll position while the marquee widens or narrows.
     */
    private static final int SCROLL_OFFSET = 20;

    /**
     * Length of one step between keyframes, so every animation here lasts (keyframes - 1) * 300
     * ms.
     */
    private static final long ANIMATION_TIME = 300L;

    /**
     * Only its measured width is used: a tip wider than this width, paddings included, runs as a
     * marquee.
     */
    private static final String MAX_LEN_STRING = "Show your palm to the camera to take a photo.";

    /**
     * Its measured width plus paddings is the marquee's start and end width.
     */
    private static final String MID_LEN_STRING = "Show your palm to the ";

    /**
     * Keyframe count of the plain animation: 10 keyframes give 9 steps, or 2700 ms.
     */
    private static final int SIZE = 10;

    /**
     * Together with NEXT_WAIT, this is the time before the marquee starts scrolling: (900 + 300) /
     * 300 = 4 extra steps.
     */
    private static final int PREV_WAIT = 900;

    private static final int NEXT_WAIT = 300;

    public static final String NOTCH_TIP_SHOW = "show";

    /**
     * Each flag is a single bit, ORed into currentFlag or nextFlag. getTip reads the resulting
     * combination.
     */
    public static final int TIMER_START_FLAG = 0x00000008;

    public static final int TIMER_FLAG = 0x00000001;

    public static final int VOICE_FLAG = 0x00000002;

    public static final int GESTURE_FLAG = 0x00000004;

    public static final int FRONT_CAMERA_OPEN_FLAG = 0x00000010;

    private final Context context;

    private CameraController cameraController;
    private Bus bus;
    private PlatformService platformService;
    private UserActionService userActionService;

    /**
     * Flags of the tip to show while idle. Cleared when a tip animation ends or is cancelled, or
     * when its text is empty.
     */
    private int currentFlag;

    /**
     * Flags set while a tip is showing. They are promoted to currentFlag only when a collapse
     * animation ends.
     */
    private int nextFlag;

    /**
     * True from the start of a forward animation to its end or cancel, and it decides which flag
     * set setTip and unSetTip edit.
     */
    private boolean isShowing = false;

    /**
     * Lets TIMER_START_FLAG produce text once after TIMER_FLAG was set.
     */
    private boolean isTimerManualSet = false;

    /**
     * Makes the front camera open tip a one-time request; onPause does not reset it.
     */
    private boolean isFirstFrontShown = false;

    private boolean lensOutSide = false;

    private ValueAnimator anim;

    private ValueAnimator backAnim;

    /**
     * Cleared when the mode hint is visible on the front camera, and set again only when a back
     * camera is seen; while it is false, updateNotchArea shows nothing.
     */
    private boolean isCameraSwitchToBack = true;

    public NotchTipArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static void applyAnimatedWidth(HorizontalScrollView focusIndicator, int[] valueArray, ValueAnimator valueAnimator) {
        updateScrollWidth(focusIndicator, valueArray, valueAnimator);
    }

    /**
     * Must run before updateNotchArea: until then cameraController is null, the instanceof test
     * fails and updateNotchArea returns at once.
     */
    public void init(@NonNull CameraController cameraController, @NonNull Bus bus, @NonNull PlatformService platformService) {
        this.cameraController = cameraController;
        this.bus = bus;
        this.platformService = platformService;
        userActionService = platformService.getService(UserActionService.class);
    }

    public void onCurrentModeChanged(ModePluginWrap currentModePlugin) {
        updateNotchArea();
    }

    /**
     * Drops all pending flags and the showing state, but leaves any running animator alone.
     */
    public void onPause() {
        currentFlag = 0;
        nextFlag = 0;
        isTimerManualSet = false;
        isShowing = false;
    }

    public void setLensOutSide(boolean isOutSide) {
        this.lensOutSide = isOutSide;
    }

    /**
     * For example, calling setTip(TIMER_FLAG) and then setTip(VOICE_FLAG) while idle gives
     * currentFlag 0x3, which getTip maps to the timer-and-voice text.
     */
    public void setTip(int tipType) {
        if (!isShowing) {
            currentFlag |= tipType;
        } else {
            nextFlag |= tipType;
        }
        // Only the timer flag arms isTimerManualSet, which getTip needs before it gives text for
        // TIMER_START_FLAG.
        if (tipType == TIMER_FLAG) {
            isTimerManualSet = true;
        }
    }

    public void showTip() {
        if (lensOutSide) {
            Log.info(TAG, "The lens is outside the display boundary.");
            return;
        }
        // Posted to the UI thread because it reads and changes views and starts animators.
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowing) {
                    final String tip = getTip(currentFlag);
                    // Empty text clears the flags, so stale bits do not merge into the next tip.
                    if (tip == null || tip.trim().length() == 0) {
                        currentFlag = 0;
                        return;
                    }
                    Log.debug(TAG, "show new tip: " + tip);
                    showTipAnimation(tip);
                } else {
                    // Cancelling fires the forward listener, which clears currentFlag and
                    // isShowing. The collapse then shrinks the view, and its end listener shows
                    // nextFlag if any bit is pending.
                    if (anim != null) {
                        anim.cancel();
                        TextView tipTv = findViewById(R.id.notch_tv);
                        HorizontalScrollView horizontal_scrl_view = findViewById(R.id.notch_scrl_view);
                        if (tipTv == null || horizontal_scrl_view == null) {
                            return;
                        }
                        backAnim = getBackAnimator(tipTv, horizontal_scrl_view);
                        backAnim.start();
                    }
                }
            }
        });
    }

    /**
     * Mirrors setTip: clears the bits in currentFlag while idle, or in nextFlag while a tip shows.
     */
    public void unSetTip(int tipType) {
        if (!isShowing) {
            currentFlag &= ~tipType;
        } else {
            nextFlag &= ~tipType;
        }

        if (tipType == TIMER_FLAG) {
            isTimerManualSet = false;
        }
    }

    public void updateNotchArea() {
        // Also returns when init has not run yet.
        if (!(cameraController instanceof CameraService)) {
            return;
        }
        if (!CameraUtilHelper.isEmuiSettingNotchSwitchOn(this.context)) {
            Log.debug(TAG, "isEMUISettingNotchSwitchOff");
            setVisibility(INVISIBLE);
            return;
        }
        // A back camera hides the area and re-arms isCameraSwitchToBack, so the next front camera
        // may show tips again.
        if (!CameraUtil.isFrontCamera(((CameraService) cameraController).getCameraCharacteristics())) {
            Log.debug(TAG, "initNotchArea, is not front camera");
            isCameraSwitchToBack = true;
            setVisibility(INVISIBLE);
            return;
        }
        Log.debug(TAG, "initNotchArea, is front camera");
        if (lensOutSide) {
            Log.info(TAG, "The lens is outside the display boundary.");
            return;
        }
        View modeHintView = null;
        Context context = this.context;
        if (context instanceof Activity) {
            modeHintView = ((Activity) context).findViewById(R.id.rl_modehint_container);
        }
        // A visible mode hint blocks tips now and, by clearing isCameraSwitchToBack, until a back
        // camera has been seen.
        if (modeHintView != null && modeHintView.getVisibility() == View.VISIBLE) {
            Log.info(TAG, "Mode hint shown, dont show notch tips");
            isCameraSwitchToBack = false;
            return;
        }
        if (!isCameraSwitchToBack) {
            Log.info(TAG, "Mode hit shown, and no switch camera, dont show notch tips");
            return;
        }
        setVisibility(VISIBLE);
        if (!isFirstFrontShown) {
            Log.info(TAG, "show FRONT_CAMERA_OPEN_FLAG once");
            isFirstFrontShown = true;
            // The open tip is requested through the user action service, and only if that service
            // also implements ActionCallback.
            if (userActionService instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_SET_NOTCH_TIP, FRONT_CAMERA_OPEN_FLAG);
                ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_SHOW_NOTCH_TIP, NotchTipArea.NOTCH_TIP_SHOW);
            }
        }
    }

    /**
     * Opens, holds and closes a tip using getValueArray's keyframes; setAnimatorListener sets the
     * duration to 9 * 300 ms.
     */
    private ValueAnimator getAnimator(TextView shortContentTv, HorizontalScrollView focusIndicator, String tip) {
        int[] valueArray = getValueArray(shortContentTv, focusIndicator, tip);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(valueArray);
        Interpolator interpolator = new LinearInterpolator();
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new MultiModeUpdateListener(1, focusIndicator,
                valueArray));
        setAnimatorListener(valueAnimator, valueArray.length - 1);
        return valueAnimator;
    }

    /**
     * Shrinks the view from the text view's layout width plus paddings down to 0 in a single 300
     * ms step, fading alpha from 1 to 0 and keeping the view scrolled to its right end.
     */
    private ValueAnimator getBackAnimator(TextView shortContentTv, HorizontalScrollView focusIndicator) {
        int[] backValueArray = getBackValueArray(shortContentTv, focusIndicator);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(backValueArray);
        Interpolator interpolator = new LinearInterpolator();
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = focusIndicator.getLayoutParams();
                layoutParams.width = (int) valueAnimator.getAnimatedValue();
                focusIndicator.setLayoutParams(layoutParams);
                // Guards the division when the start width is 0.
                if (backValueArray[0] != 0) {
                    float alpha = (float) ((int) valueAnimator.getAnimatedValue() * 1.0 / backValueArray[0]);
                    focusIndicator.setAlpha(alpha);
                    focusIndicator.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without pending flags the collapse only closes the tip; otherwise the pending
                // flags become the next tip and showTip runs again.
                if (nextFlag != 0) {
                    currentFlag = nextFlag;
                    nextFlag = 0;
                    showTip();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration((backValueArray.length - 1) * ANIMATION_TIME);
        return valueAnimator;
    }

    /**
     * Uses the text view's layout width rather than a measured width. For example, a layout width
     * of 200 with paddings of 10 gives [220, 0].
     */
    private int[] getBackValueArray(TextView shortContentTv, HorizontalScrollView focusIndicator) {
        ViewGroup.LayoutParams layoutParams = shortContentTv.getLayoutParams();
        int[] valueArray = new int[2];
        int textWidth = layoutParams.width + focusIndicator.getPaddingLeft() + focusIndicator
                .getPaddingRight();
        valueArray[0] = textWidth;
        valueArray[1] = 0;
        return valueArray;
    }

    /**
     * Widens the view from midLen to full width, scrolls the text across, then narrows it back.
     * maxLen here is the tip's own width, which is the scroll range's end.
     */
    private ValueAnimator getMarqueeAnimator(TextView shortContentTv, HorizontalScrollView focusIndicator, String tip) {

        final int maxLen = getMaxLen(shortContentTv, focusIndicator, tip);
        final int[] valueArray = getMarqueeValueArray(shortContentTv, focusIndicator, tip);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(valueArray);
        Interpolator interpolator = new LinearInterpolator();
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = focusIndicator.getLayoutParams();

                layoutParams.width = (int) valueAnimator.getAnimatedValue();
                focusIndicator.setLayoutParams(layoutParams);
                // Alpha rises from 0 at midLen to 1 at full width, so the first and last steps
                // fade in and out.
                if (valueArray[1] != 0) {
                    float alpha = (float) ((layoutParams.width - valueArray[0]) * 1.0 / (valueArray[1] - valueArray[0]));
                    focusIndicator.setAlpha(alpha);
                }
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("width is "), layoutParams.width, TAG);
                // At full width the view scrolls linearly between preFraction and postFraction of
                // the run. For 36 keyframes (35 steps, 10500 ms), preFraction = 1200 / 10500 ≈
                // 0.114 and postFraction = 1 - 600 / 35 / 300 ≈ 0.943, mapping to a scroll of 0 to
                // (tip width - midLen).
                if (layoutParams.width == valueArray[1]) {
                    final float preFraction = (float) ((PREV_WAIT + NEXT_WAIT) * 1.0 / ((valueArray.length - 1) * ANIMATION_TIME));
                    final float postFraction = (float) (1 - (2 * NEXT_WAIT * 1.0) / (valueArray.length - 1) / ANIMATION_TIME);
                    final float currentFraction = valueAnimator.getAnimatedFraction();
                    if (preFraction <= currentFraction && currentFraction <= postFraction) {
                        focusIndicator.scrollTo((int) ((currentFraction - preFraction)
                                / (postFraction - preFraction) * (maxLen - valueArray[0])), 0);
                    }
                } else {
                    // While widening or narrowing, the view is scrolled to fullWidth - width - 20.
                    focusIndicator.scrollTo(valueArray[1] - layoutParams.width - SCROLL_OFFSET, 0);
                }
            }
        });

        setAnimatorListener(valueAnimator, valueArray.length - 1);
        return valueAnimator;
    }

    private int[] getMarqueeValueArray(TextView shortContentTv, HorizontalScrollView focusIndicator, String tip) {
        final int textWidthMid = (int) shortContentTv.getPaint()
                .measureText(MID_LEN_STRING);
        final int midLen = textWidthMid + focusIndicator.getPaddingLeft() + focusIndicator
                .getPaddingRight();
        final int textWidthMax = (int) shortContentTv.getPaint()
                .measureText(MAX_LEN_STRING);
        final int maxLen = textWidthMax + focusIndicator.getPaddingLeft() + focusIndicator
                .getPaddingRight();

        // Number of extra animation steps needed to scroll the part beyond MAX_LEN_STRING
        int totalMillis = 30 * (((int) shortContentTv.getPaint().measureText(tip) -
                (int) shortContentTv.getPaint().measureText(MAX_LEN_STRING)))
                / (int) shortContentTv.getPaint().measureText(MAX_LEN_STRING);
        totalMillis = Math.round(totalMillis);
        // (900 + 300) / 300 rounds to 4 steps of waiting.
        int between = (int) Math.round(((PREV_WAIT + NEXT_WAIT) * 1.0 / ANIMATION_TIME));
        // The 2 extra keyframes are the midLen ends, so the 600 px example gives 15 + 4 + 2 = 21
        // keyframes, or 6000 ms.
        int wordNum = totalMillis + between + 2;

        FeatureConflictUtil.appendAndDebugLog(PathJoiner.newBuilder("mid ", midLen, " max ", maxLen, " size "), wordNum, TAG);

        // All keyframes are maxLen except the first and last, which are midLen: the width grows in
        // the first step, holds, and shrinks in the last.
        int[] valueArray = new int[wordNum];
        for (int i = 0; i < wordNum; i++) {
            valueArray[i] = maxLen;
        }
        valueArray[0] = midLen;
        valueArray[wordNum - 1] = midLen;
        return valueArray;
    }

    /**
     * Measured text width plus the scroll view's left and right padding. It is used both for the
     * tip and for the marquee threshold.
     */
    private int getMaxLen(TextView shortContentTv, HorizontalScrollView focusIndicator, String tip) {
        int textWidth = (int) shortContentTv.getPaint()
                .measureText(tip);
        int sLen = textWidth + focusIndicator.getPaddingLeft() + focusIndicator
                .getPaddingRight();
        return sLen;
    }

    private String getTip(int flag) {
        // The gesture bit wins over any other bits. Every other text needs an exact combination:
        // TIMER_FLAG alone, or TIMER_FLAG with TIMER_START_FLAG, falls to the default and gives
        // empty text.
        if ((flag & GESTURE_FLAG) != 0) {
            return getResources().getString(R.string.gesture_tip);
        }
        switch (flag) {
            case TIMER_FLAG | VOICE_FLAG:
                return getResources().getString(R.string.timer_voice_tip);
            case VOICE_FLAG:
                return getResources().getString(R.string.voice_tip);
            case TIMER_START_FLAG:
                // Reading this case consumes the manual mark, so a second lookup of
                // TIMER_START_FLAG returns empty text.
                if (isTimerManualSet) {
                    isTimerManualSet = false;
                    return getResources().getString(R.string.timer_mode);
                }
                return "";
            // Returns the same string resource as the TIMER_START_FLAG case.
            case FRONT_CAMERA_OPEN_FLAG:
                return getResources().getString(R.string.timer_mode);
            default:
                androidx.fragment.app.IntLog.debugInt("flag is ", flag, TAG);
                return "";
        }
    }

    /**
     * Builds [0, w, w, ..., w, 0] with 10 entries: the view opens over 300 ms, holds for 2100 ms
     * and closes over 300 ms.
     */
    private int[] getValueArray(TextView shortContentTv, HorizontalScrollView focusIndicator, String tip) {
        int textWidth = (int) shortContentTv.getPaint().measureText(tip);
        int width = textWidth + focusIndicator.getPaddingLeft()
                + focusIndicator.getPaddingRight();

        Log.debug(TAG, "tip:" + tip + ": width " + width);
        int[] valueArray = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            valueArray[i] = width;
        }
        valueArray[0] = 0;
        valueArray[SIZE - 1] = 0;
        return valueArray;
    }

    /**
     * Alpha is the current width divided by valueArray[1]; with getValueArray's keyframes that is
     * the full width, so alpha goes from 0 to 1 as the view opens.
     */
    private static void updateScrollWidth(HorizontalScrollView focusIndicator, int[] valueArray, ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams layoutParams = focusIndicator.getLayoutParams();
        layoutParams.width = (int) valueAnimator.getAnimatedValue();
        focusIndicator.setLayoutParams(layoutParams);
        if (valueArray[1] != 0) {
            focusIndicator.setAlpha(
                    (float) ((int) valueAnimator.getAnimatedValue() * 1.0 / valueArray[1]));
            // when expand from right to left. we set it focus to right.
            focusIndicator.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * size is the number of steps, not keyframes. Both end and cancel clear currentFlag and
     * isShowing, so a finished or interrupted tip leaves no bits behind.
     */
    private void setAnimatorListener(ValueAnimator valueAnimator, int size) {
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isShowing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentFlag = 0;
                isShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentFlag = 0;
                isShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(size * ANIMATION_TIME);
    }

    private void showTipAnimation(String tip) {
        TextView shortContentTv = findViewById(R.id.notch_tv);
        HorizontalScrollView focusIndicator = findViewById(R.id.notch_scrl_view);
        if (shortContentTv == null || focusIndicator == null) {
            return;
        }
        // Both widths include the scroll view's paddings, so the comparison is between like
        // measures.
        final int len = getMaxLen(shortContentTv, focusIndicator, tip);
        final int maxLen = getMaxLen(shortContentTv, focusIndicator, MAX_LEN_STRING);
        // The text is set before the animation starts, so the first frames already draw the new
        // tip.
        shortContentTv.setText(tip);
        if (len > maxLen) {
            anim = getMarqueeAnimator(shortContentTv, focusIndicator, tip);
        } else {
            anim = getAnimator(shortContentTv, focusIndicator, tip);
        }
        anim.start();
    }
}
