package app.util2;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Keep the screen on for a given period of time.
 */
public final class ScreenOnKeeper {
    /**
     * True when no lock is held; renewScreenOn only extends the timeout while a lock is held.
     */
    private boolean released = true;
    private Activity activity;
    private Handler handler;
    /**
     * Runs on the main looper after the timeout; detachActivity cancels it before clearing the
     * activity.
     */
    private Runnable releaseTask = () -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    /**
     * Constructor.
     *
     * @param activity The activity using ScreenOnKeeper.
     */
    public ScreenOnKeeper(Activity activity) {
        this.activity = activity;
        // Posting to the activity's main looper keeps window flag changes on the UI thread.
        this.handler = new Handler(this.activity.getMainLooper());
    }

    /**
     * Let the screen on.
     */
    public final void keepScreenOn() {
        // Removing the pending release first restarts the 60-second window instead of letting an
        // older timeout clear the flag early.
        this.handler.removeCallbacks(this.releaseTask);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.handler.postDelayed(this.releaseTask, 60000);
    }

    /**
     * Detach from activity.
     */
    public final void detachActivity() {
        this.handler.removeCallbacks(this.releaseTask);
        this.activity = null;
    }

    /**
     * Allow the screen off.
     */
    public final void allowScreenOff() {
        // Clears the flag at once and cancels the pending timeout so it cannot fire later.
        this.released = true;
        this.handler.removeCallbacks(this.releaseTask);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Let the screen lock on.
     */
    public final void lockScreenOn() {
        // Even when locked, the flag is still released after 60 seconds unless renewScreenOn is
        // called again.
        this.released = false;
        keepScreenOn();
    }

    /**
     * To renew screen on.
     */
    public final void renewScreenOn() {
        if (!this.released) {
            keepScreenOn();
        }
    }
}
