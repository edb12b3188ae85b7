package app.layouttask;

import android.widget.FrameLayout;

import app.nordaren.StoryPreviewView;

import com.huawei.camera2.utils.Log;

/**
 * A layout task posted to the main thread, picked by id; each id runs the action of the target
 * named at its call site. An unknown id logs a warning.
 */
public final class OrientationTask implements Runnable {
    private static final String TAG = "LayoutOrientationTask";

    public final int id;
    public final Object target;
    public final Object arg;

    /**
     * Creates the task.
     *
     * @param id the task id
     * @param target the object the task acts on
     * @param arg the argument of the action
     */
    public OrientationTask(int id, Object target, Object arg) {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Id 1 is the only one handled. Its target and arg must be a StoryPreviewView and
        // FrameLayout.LayoutParams, or the casts throw ClassCastException.
        if (id == 1) {
            // The video size of the template was computed off the main thread.
            StoryPreviewView.applyVideoLayout((StoryPreviewView) target, (FrameLayout.LayoutParams) arg);
            return;
        }
        // Unknown ids are only logged, not thrown.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
