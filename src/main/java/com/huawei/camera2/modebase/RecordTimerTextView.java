/*
 * Adds a blinking record icon to the elapsed-time display. start() puts the time on screen at
 * once, starts the parent timer and builds the icon animator 100 ms later, then starts the blink
 * 500 ms after that. mIsRunning gates both delayed steps, so a stop() in between leaves them doing
 * nothing. The animator switches the icon's alpha, and pause, resume and stop keep it in step with
 * the parent timer, with the icon restored to full opacity on pause or cancel. The time text is
 * also turned into a spoken content description and can be parsed back to seconds.
 */
package com.huawei.camera2.modebase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

/**
 * RecordTimerTextView show the record time and add flicker function of record icon.
 */
public class RecordTimerTextView extends TimerTextView {
    private static final String TAG = RecordTimerTextView.class.getSimpleName();
    /**
     * Supplied by setRecordIconView; every use checks it for null, so the timer still works
     * without an icon and just skips the icon effects.
     */
    private ImageView mRecordIconView;
    /**
     * Created afresh on each delayed start by initTwinkleAnimation and null before the first one,
     * so pause, resume and stopRecordingAnimation check it before use.
     */
    private ValueAnimator mTwinkleAnimation;
    /**
     * controllerBlinking does nothing while this is false; clear() resets it.
     */
    private boolean mIsBlink = false;
    /**
     * Set by start() and cleared by stop(); the delayed runnables are not removed from the queue,
     * so they check this flag to skip their work after a stop.
     */
    private boolean mIsRunning;

    /**
     * Constructor method
     *
     * @param context context
     */
    public RecordTimerTextView(Context context) {
        super(context);
    }

    /**
     * Constructor method
     *
     * @param context context
     * @param attrs attrs
     */
    public RecordTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor method
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public RecordTimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * resume record flicker animator.
     */
    @Override
    public void resume() {
        super.resume();
        if (mTwinkleAnimation != null) {
            // The parent restarts its ticks first, then the blink continues from where pause()
            // froze it.
            mTwinkleAnimation.resume();
        }
    }

    /**
     * pause record flicker animator.
     */
    @Override
    public void pause() {
        super.pause();
        if (mTwinkleAnimation != null) {
            mTwinkleAnimation.pause();
        }
        // The animator may have been frozen in its first half, where the icon is drawn with alpha
        // 0, so the alpha is reset on the main thread to leave the icon fully visible during the
        // pause.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordIconView != null) {
                    mRecordIconView.setImageAlpha(255);
                }
            }
         });
    }

    /**
     * set image view to show.
     * @param recordIconView record icon view
     */
    public void setRecordIconView(ImageView recordIconView) {
        mRecordIconView = recordIconView;
    }

    /**
     * start timer.
     */
    @Override
    public void start() {
        Log.i(TAG, "start() mIsRunning = " + mIsRunning);
        mIsRunning = true;
        // Shows 00:00, or the elapsed time when the parent is paused, right away; the real start
        // follows 100 ms later through mRunnable.
        super.preDisplayTimer();
        postDelayed(mRunnable, 100);
    }

    private void _start() {
        // Starts the parent in count-up mode; if the parent is in PAUSE, for example after
        // resumeRecordInfo, it continues from the stored elapsed time instead of zero.
        super.start();
        initTwinkleAnimation();
    }

    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (mIsRunning) {
                _start();
                // Posted only after _start so the animator already exists when mAnimationRunnable
                // uses it.
                postDelayed(mAnimationRunnable, 500);
            }
        }
    };
    
    private Runnable mAnimationRunnable = new Runnable() {
        public void run() {
            if (mIsRunning) {
                startRecordingAnimation();
                // If the timer was paused during the 500 ms wait, the blink is started and frozen
                // at once with the icon forced opaque, the same end state pause() produces.
                if (mState == State.PAUSE) {
                    mTwinkleAnimation.pause();
                    if (mRecordIconView != null) {
                        mRecordIconView.setImageAlpha(255);
                    }
                }
            }
        }
    };

    /**
     * start record icon flicker animator.
     */
    private boolean startRecordingAnimation() {
        if (mRecordIconView != null) {
            mRecordIconView.setVisibility(View.VISIBLE);
            // Nothing is started when there is no icon, so the animator then stays idle.
            mTwinkleAnimation.start();
        }
        return false;
    }

    /**
     * stop record icon flicker animator.
     */
    private boolean stopRecordingAnimation() {
        if (mTwinkleAnimation != null) {
            // Cancelling fires the listener's onAnimationCancel, which sets the icon alpha back to
            // 255 before stop() hides the icon.
            mTwinkleAnimation.cancel();
        }
        return false;
    }

    /**
     * stop timer and stop animator.
     */
    @Override
    public void stop() {
        Log.i(TAG, "stop");
        mIsRunning = false;
        // The parent also calls stop() when a count-down runs out, and that call reaches this
        // override, so the icon is stopped and hidden then too.
        super.stop();
        stopRecordingAnimation();
        if (mRecordIconView != null) {
            mRecordIconView.setVisibility(View.GONE);
        }
    }

    private void initTwinkleAnimation() {
        // One cycle lasts 1000 ms and restarts forever with a linear interpolator, giving an even
        // on/off rhythm.
        mTwinkleAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        mTwinkleAnimation.setDuration(1000);
        mTwinkleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mTwinkleAnimation.setRepeatMode(ValueAnimator.RESTART);
        mTwinkleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (mRecordIconView != null) {
                    mRecordIconView.setImageAlpha(255);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending is handled like cancelling, so the icon is left opaque whenever the
                // animator ends.
                onAnimationCancel(animation);
            }
        });
        mTwinkleAnimation.setInterpolator(new LinearInterpolator());
        mTwinkleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fraction 0.3 gives alpha 0 and 0.7 gives 255, so the icon is hidden for the
                // first half second of each cycle and shown for the second.
                if (animation.getAnimatedFraction() > 0.5f) {
                    if (mRecordIconView != null) {
                        mRecordIconView.setImageAlpha(255);
                    }
                    // The same phase goes to controllerBlinking so the time text can blink in step
                    // with the icon.
                    controllerBlinking(true);
                } else {
                    if (mRecordIconView != null) {
                        mRecordIconView.setImageAlpha(0);
                    }
                    controllerBlinking(false);
                }
            }
        });
    }

    /**
     * Splits the visible text on ':'; three parts are read as hours, minutes, seconds, two parts
     * as minutes, seconds, and any other count clears the description.
     */
    @Override
    protected void updateContentDescription() {
        String description = "";
        String hourDescription = "";
        String minuteDescription = "";
        String secondDescription = "";
        String elapsedTimeDescription = getContext().getString(R.string.speech_elapsed_time);
        String time = getText().toString();
        String[] timeStrArray = time.split(":");
        if (timeStrArray.length == 3) {
            // The hour phrase is always built here, while minute and second phrases stay empty
            // when their value is not positive.
            hourDescription = getContext().getResources().getQuantityString(R.plurals.speech_hour,
                    Util.parsePositiveInt(timeStrArray[0]), Util.parsePositiveInt(timeStrArray[0]));
            if (Util.parsePositiveInt(timeStrArray[1]) > 0) {
                minuteDescription = getContext().getResources().getQuantityString(R.plurals.speech_minute,
                        Util.parsePositiveInt(timeStrArray[1]), Util.parsePositiveInt(timeStrArray[1]));
            }
            if (Util.parsePositiveInt(timeStrArray[2]) > 0) {
                secondDescription = getContext().getResources().getQuantityString(R.plurals.speech_second,
                        Util.parsePositiveInt(timeStrArray[2]), Util.parsePositiveInt(timeStrArray[2]));
            }
            // The format string always receives three phrases in hour, minute, second order, empty
            // ones included.
            description = String.format(elapsedTimeDescription, hourDescription, minuteDescription, secondDescription);
            setContentDescription(description);
        } else if (timeStrArray.length == 2) {
            // For "00:05" the minute phrase is skipped and only the second plural for 5 is filled
            // in, with the hour phrase left empty.
            if (Util.parsePositiveInt(timeStrArray[0]) > 0) {
                minuteDescription = getContext().getResources().getQuantityString(R.plurals.speech_minute,
                        Util.parsePositiveInt(timeStrArray[0]), Util.parsePositiveInt(timeStrArray[0]));
            }
            if (Util.parsePositiveInt(timeStrArray[1]) > 0) {
                secondDescription = getContext().getResources().getQuantityString(R.plurals.speech_second,
                        Util.parsePositiveInt(timeStrArray[1]), Util.parsePositiveInt(timeStrArray[1]));
            }
            description = String.format(elapsedTimeDescription, hourDescription, minuteDescription, secondDescription);
            setContentDescription(description);
        } else {
            setContentDescription(null);
        }
    }

    private void controllerBlinking(boolean flickerAlphaLayer) {
        // Acts only when blinking is enabled, a time string has been shown and a maximum duration
        // is set.
        if (mIsBlink && mCountDownText != null && !"".equals(mCountDownText)) {
            boolean isCountDown = false;
            if (mMaxRecorderDuration != 0) {
                // Both values are in seconds: with a 600 s limit, the text blinks from 570 s on,
                // once 30 or fewer seconds remain.
                isCountDown = mMaxRecorderDuration - getSeconds(mCountDownText) <= 30;
                if (isCountDown) {
                    // Toggles this view, not the icon, with the animator phase.
                    setVisibility(flickerAlphaLayer ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Get the seconds from time string.
     *
     * @param timeStr String
     * @return Integer
     */
    protected int getSeconds(String timeStr) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Parts are read from the right as seconds, minutes, hours; a minute or second part that
        // parses to zero or less counts as 0. Example: "1:02:03" gives 3600 + 120 + 3 = 3723 and
        // "01:05" gives 65.
        String[] timeStrArray = timeStr.split(":");
        if (timeStrArray.length == 3) {
            hour = Util.parsePositiveInt(timeStrArray[0]);
            if (Util.parsePositiveInt(timeStrArray[1]) > 0) {
                minute = Util.parsePositiveInt(timeStrArray[1]);
            }
            if (Util.parsePositiveInt(timeStrArray[2]) > 0) {
                second = Util.parsePositiveInt(timeStrArray[2]);
            }

        } else if (timeStrArray.length == 2) {
            if (Util.parsePositiveInt(timeStrArray[0]) > 0) {
                minute = Util.parsePositiveInt(timeStrArray[0]);
            }
            if (Util.parsePositiveInt(timeStrArray[1]) > 0) {
                second = Util.parsePositiveInt(timeStrArray[1]);
            }
        } else if (timeStrArray.length == 1) {
            if (Util.parsePositiveInt(timeStrArray[0]) > 0) {
                second = Util.parsePositiveInt(timeStrArray[0]);
            }
        }
        return hour * 3600 + minute * 60 + second;
    }

    /**
     * clear RecordTimerTextView status.
     */
    public void clear() {
        mIsBlink = false;
        // With a zero maximum, controllerBlinking stops acting and the parent shows the time
        // without a maximum.
        setMaxRecorderDuration(0);
    }
}
