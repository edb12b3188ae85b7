package com.huawei.camera2.function.frontgesturecapture;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.function.timercapture.CountDownTimer;
import com.huawei.camera2.utils.Log;

/**
 * Full screen view of the front gesture capture: first the gesture icon that confirms the
 * recognised hand gesture, then the seconds of the count down before the capture. It tells its
 * listeners of each second, of the end of the count, and of window focus changes.
 */
public class GestureCountDownView extends FrameLayout {
    /**
     * Default flag of the view's state.
     */
    public static final int DEFAULT_FLAG = 0;

    private static final String TAG = "GestureCountDownView";
    private static final float COUNT_TEXT_SIZE_SP = 96.0f;

    private final ImageView gestureIcon;
    private final TextView countText;
    private final CountDownTimer timer = new CountDownTimer();
    private OnCountDownStatusListener countDownStatusListener;
    private OnWindowFocusStatusListener windowFocusStatusListener;
    /**
     * Only ever written here; nothing in this class reads it back.
     */
    private boolean isDuringCountDown = false;
    private boolean isGestureIconExist = false;

    /**
     * Constructor.
     *
     * @param context the context
     */
    public GestureCountDownView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used by layout inflation.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public GestureCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureIcon = new ImageView(context);
        gestureIcon.setImageResource(R.drawable.ic_camera_settings_gesture_rps_hand);
        // Both children start hidden. The start methods show one of them and hide the other.
        gestureIcon.setVisibility(View.GONE);
        // The icon and the digits are centred in the same frame and overlap, so at most one of
        // them should be visible at a time.
        addView(gestureIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        // The size is in sp, so the digits grow or shrink with the user's font scale setting.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, COUNT_TEXT_SIZE_SP);
        countText.setVisibility(View.GONE);
        addView(countText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        timer.setContext(context);
        // The outer listener field is read on every callback, so a listener set after construction
        // is still told. A null listener is skipped.
        timer.setCountDownStatusListener(new CountDownTimer.OnCountDownStatusListener() {
            @Override
            public void onCountDownFinished() {
                // The digits are hidden before the listener is told, so they are already gone when
                // the listener acts on the end of the count.
                countText.setVisibility(View.GONE);
                if (countDownStatusListener != null) {
                    countDownStatusListener.onCountDownFinished();
                }
            }

            @Override
            public void onRemainingSecondsChanged(int remainingSeconds) {
                countText.setText(String.valueOf(remainingSeconds));
                // The text is always updated, but zero or a negative count hides the digits.
                countText.setVisibility(remainingSeconds > 0 ? View.VISIBLE : View.GONE);
                if (countDownStatusListener != null) {
                    countDownStatusListener.onRemainingSecondsChanged(remainingSeconds);
                }
            }
        });
    }

    /**
     * Sets the listener of the count.
     *
     * @param listener the listener
     */
    public void setCountDownStatusListener(OnCountDownStatusListener listener) {
        this.countDownStatusListener = listener;
    }

    /**
     * Sets the listener of window focus changes.
     *
     * @param listener the listener
     */
    public void setWindowFocusStatusListener(OnWindowFocusStatusListener listener) {
        this.windowFocusStatusListener = listener;
    }

    /**
     * Marks whether a gesture capture (icon or count) is in progress.
     *
     * @param isDuringCountDown true while in progress
     */
    public void setDuringCountDownValue(boolean isDuringCountDown) {
        this.isDuringCountDown = isDuringCountDown;
        // Clearing the flag hides the icon only when no count is running. Setting the flag changes
        // nothing on screen.
        if (!isDuringCountDown && !timer.isCountingDown()) {
            gestureIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Marks whether the gesture icon stage is showing.
     *
     * @param isExist true while the icon is shown
     */
    public void setGestureIconExist(boolean isExist) {
        this.isGestureIconExist = isExist;
    }

    /**
     * Whether the gesture icon stage is showing (the count has not started yet).
     *
     * @return true while the icon is shown
     */
    public boolean getGestureIconExist() {
        return isGestureIconExist;
    }

    /**
     * Shows the gesture icon that confirms the gesture.
     */
    public void startGestureIcon() {
        Log.debug(TAG, "startGestureIcon");
        // The flag is set here and cleared by startCountDown and cancelCountDown.
        isGestureIconExist = true;
        // Hides digits that may be left over from an earlier count, so they do not overlap the
        // icon.
        countText.setVisibility(View.GONE);
        gestureIcon.setVisibility(View.VISIBLE);
        // The view itself may have been hidden. cancelCountDown leaves it visible with both
        // children hidden.
        setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the icon by the count down from a number of seconds.
     *
     * @param seconds the seconds to count
     */
    public void startCountDown(int seconds) {
        Log.debug(TAG, "startCountDown " + seconds);
        isGestureIconExist = false;
        gestureIcon.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        // The digits are shown by the timer's first onRemainingSecondsChanged call, not by this
        // method.
        timer.start(seconds);
    }

    /**
     * Stops the count without capturing.
     */
    public void cancelCountDown() {
        Log.debug(TAG, "cancelCountDown");
        // The timer is cancelled first, so no later tick can make the digits visible again after
        // they are hidden.
        timer.cancel();
        isGestureIconExist = false;
        countText.setVisibility(View.GONE);
        gestureIcon.setVisibility(View.GONE);
    }

    /**
     * Whether the count is running.
     *
     * @return true while seconds remain
     */
    public boolean isCountingDown() {
        return timer.isCountingDown();
    }

    /**
     * Turns the icon and the digits upright for the device orientation.
     *
     * @param orientation the device orientation in degrees
     * @param isAnimation whether to animate the turn
     */
    public void setOrientation(int orientation, boolean isAnimation) {
        // The children turn against the device so they stay upright. For example, an orientation
        // of 90 gives a rotation of -90 degrees.
        float rotation = -orientation;
        if (isAnimation) {
            gestureIcon.animate().rotation(rotation).start();
            countText.animate().rotation(rotation).start();
        } else {
            gestureIcon.setRotation(rotation);
            countText.setRotation(rotation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Calls the superclass first, then tells the listener. With no listener set, the change is
        // only handled by the superclass.
        super.onWindowFocusChanged(hasWindowFocus);
        if (windowFocusStatusListener != null) {
            windowFocusStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Told of the count.
     */
    public interface OnCountDownStatusListener {
        /**
         * Called with the seconds left, at the start and after each second.
         *
         * @param remainingSeconds the seconds left
         */
        void onRemainingSecondsChanged(int remainingSeconds);

        /**
         * Called when the count reaches zero.
         */
        void onCountDownFinished();
    }

    /**
     * Told when the window gains or loses focus.
     */
    public interface OnWindowFocusStatusListener {
        /**
         * Called on a window focus change.
         *
         * @param hasWindowFocus whether the window has focus
         */
        void onWindowFocusChanged(boolean hasWindowFocus);
    }
}
