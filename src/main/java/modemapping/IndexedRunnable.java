package modemapping;

import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.Log;

/**
 * A posted task picked by id, run with an int value and a target: 1 moves the big text (center tip) area of the
 * target UiServiceImpl by the value.
 */
public final class IndexedRunnable implements Runnable {
    private static final String TAG = "IndexedRunnable";

    /**
     * The value passed to the action.
     */
    public final int value;

    /**
     * The task id.
     */
    public final int id;

    /**
     * The target.
     */
    public final Object target;

    /**
     * Creates the task.
     *
     * @param value the value passed to the action
     * @param id the task id
     * @param target the target
     */
    public IndexedRunnable(int value, int id, Object target) {
        // The parameter order is value, id, target, unlike the id-first order of ActionRunnable.
        this.value = value;
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only id 1 has an action; any other id only logs. A target that is not a UiServiceImpl
        // throws ClassCastException when the task runs.
        switch (id) {
            case 1:
                UiServiceImpl.setBigTextAreaTranslationY((UiServiceImpl) target, value);
                return;
            default:
                Log.warn(TAG, "no action for id " + id);
        }
    }
}
