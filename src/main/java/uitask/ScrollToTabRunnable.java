package uitask;

import app.ui.container.CameraContainer;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.Log;

/**
 * A task posted for a full-screen narrow event with the event's margin width, picked by id: id 1 gives the effect
 * bar's toggle row and transient scroll bars that margin, as the effect bar does for the same event.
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
        // These checks guard the casts below. Any other id, target or view type falls through to
        // the warning.
        if (id == 1 && target instanceof CameraContainer
                && ((CameraContainer) target).getView() instanceof EffectBarLayout) {
            EffectBarLayout layout = (EffectBarLayout) ((CameraContainer) target).getView();
            // The toggle row and the transient scroll bars always get the same margin width.
            layout.setToggleMargin(value);
            layout.setTransientMargin(value);
            return;
        }
        // Nothing is applied in this case. All three values are logged so the posting site can be
        // traced.
        Log.warn(TAG, "no action for id " + id + " on " + target + ", margin width " + value);
    }
}
