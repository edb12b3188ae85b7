package com.huawei.camera2.function.timercapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.Log;

/**
 * Counts the capture timer down once a second on the main thread: the listener hears each
 * remaining second, then the end of the count. Without a context (detached) no count runs.
 */
public class CountDownTimer {
    private static final String TAG = "CountDownTimer";
    private static final int MSG_TICK = 1;
    private static final long TICK_MILLIS = 1000L;

    /**
     * Ticks and listener calls run on the main thread, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                tick();
            }
        }
    };
    private OnCountDownStatusListener listener;
    private Context context;
    private int remainingSeconds = 0;

    /**
     * Sets the listener told of each remaining second and of the end of the count.
     *
     * @param listener the listener, null for none
     */
    public void setCountDownStatusListener(OnCountDownStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the context the timer runs for; null (on detach) stops a running count.
     *
     * @param context the context, or null
     */
    public void setContext(Context context) {
        this.context = context;
        if (context == null) {
            cancel();
        }
    }

    /**
     * Starts counting down from a number of seconds; a running count starts over.
     *
     * @param seconds the seconds to count down
     */
    public void start(int seconds) {
        // A pending tick is cleared first, so a restart never leaves the old count ticking.
        handler.removeMessages(MSG_TICK);
        if (context == null) {
            Log.warn(TAG, "start: no context, count down not started");
            return;
        }
        // Negative seconds count as 0. The listener then hears 0 and the end at once, with no
        // tick.
        remainingSeconds = Math.max(seconds, 0);
        Log.debug(TAG, "start count down: " + remainingSeconds);
        if (listener != null) {
            listener.onRemainingSecondsChanged(remainingSeconds);
        }
        if (remainingSeconds == 0) {
            finish();
            return;
        }
        // The first decrement comes one second after start. start(3) reports 3 at once, then 2, 1
        // and 0 at 1 s, 2 s and 3 s, then the end.
        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS);
    }

    /**
     * Stops the count without telling the listener that it finished.
     */
    public void cancel() {
        handler.removeMessages(MSG_TICK);
        // The listener is not called, and isCountingDown turns false.
        remainingSeconds = 0;
    }

    /**
     * Whether a count is running.
     *
     * @return true while seconds remain
     */
    public boolean isCountingDown() {
        return remainingSeconds > 0;
    }

    private void tick() {
        // Ignores a tick that arrives after cancel or finish set the count to 0.
        if (remainingSeconds <= 0) {
            return;
        }
        remainingSeconds--;
        if (listener != null) {
            listener.onRemainingSecondsChanged(remainingSeconds);
        }
        if (remainingSeconds > 0) {
            handler.sendEmptyMessageDelayed(MSG_TICK, TICK_MILLIS);
        } else {
            finish();
        }
    }

    private void finish() {
        Log.debug(TAG, "count down finished");
        // Also keeps the count at 0 when reached from start with zero seconds.
        remainingSeconds = 0;
        if (listener != null) {
            listener.onCountDownFinished();
        }
    }

    /**
     * Told of the count.
     */
    public interface OnCountDownStatusListener {
        /**
         * Called once the count reaches zero.
         */
        void onCountDownFinished();

        /**
         * Called at the start and after each second with the seconds left.
         *
         * @param remainingSeconds the seconds left
         */
        void onRemainingSecondsChanged(int remainingSeconds);
    }
}
