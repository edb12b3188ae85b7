package app.nordaren;

import com.huawei.camera2.utils.Log;

/**
 * A task posted by the story players, picked by kind at its call site. Kind 0 shows the music
 * controls of a template layout once the first video frame is shown.
 */
public final class ItemClickListener implements Runnable {
    private static final String TAG = "ItemClickListener";

    public final Object target;

    public final int kind;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param kind the kind, which picks the action
     */
    public ItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 0 has an action, and its target must then be a TemplateLayout or the cast
        // throws.
        if (this.kind == 0) {
            StoryTemplatePlayer.TemplateLayout.showControls((StoryTemplatePlayer.TemplateLayout) this.target);
            return;
        }
        // Any other kind only logs a warning and changes nothing.
        Log.warn(TAG, "no action for kind " + this.kind + " on " + this.target);
    }
}
