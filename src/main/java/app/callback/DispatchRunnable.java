package app.callback;

import android.util.ArrayMap;
import android.widget.FrameLayout;

import app.nordaren.StoryPreviewView;

import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.ui.activity.PluginListFragment;

/**
 * Runs one two-argument action on a target, chosen by type. The target and arguments must be of
 * the classes that the type expects, or run() fails with ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Tag of the warning that is logged for an unknown type.
     */
    private static final String TAG = "CallbackDispatchRunnable";

    public final int type;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Creates the task.
     *
     * @param type the action to run
     * @param target the object the action runs on
     * @param first the first argument
     * @param second the second argument
     */
    public DispatchRunnable(int type, Object target, Object first, Object second) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // The casts run only when the task runs, so a mismatch throws on the thread that executes
        // it, not at construction. Null arguments pass the casts unchanged. Types other than 1 and
        // 2 only log.
        switch (this.type) {
            case 1:
                // The layout params of the primary and secondary tip texts.
                StoryPreviewView.applyTipLayouts((StoryPreviewView) target,
                        (FrameLayout.LayoutParams) first, (FrameLayout.LayoutParams) second);
                break;
            case 2:
                // A plugin key and its description, applied on the main looper.
                PluginListFragment.applyPluginDescription((PluginListFragment) target, (String) first,
                        (ArrayMap) second);
                break;
            default:
                Log.warn(TAG, "unknown action " + this.type + " for " + target);
                break;
        }
    }
}
