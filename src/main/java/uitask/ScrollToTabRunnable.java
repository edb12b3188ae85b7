package uitask;

import com.huawei.camera2.utils.Log;

/**
 * A task posted for a full-screen narrow event with the event's margin width, picked by id. The call site does not
 * show what id 1 does to the effect bar's container, so it logs a warning.
 */
public final class ScrollToTabRunnable implements Runnable {
    private static final String TAG = "ScrollToTabRunnable";

    /**
     * The margin width of the event.
     */
    public final int value;

    /**
     * The task id.
     */
    public final int id;

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * Creates the task.
     *
     * @param value the margin width of the event
     * @param id the task id
     * @param target the object the task acts on
     */
    public ScrollToTabRunnable(int value, int id, Object target) {
        this.value = value;
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        Log.warn(TAG, "no action for id " + id + " on " + target + ", margin width " + value);
    }
}
