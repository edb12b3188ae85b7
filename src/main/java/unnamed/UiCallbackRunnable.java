package unnamed;

import app.nordaren.StoryPreviewView;

/**
 * Runs a story preview view action with a flag on the main thread. Kind 2 detaches the view, the
 * flag telling whether to do it at once.
 */
public final class UiCallbackRunnable implements Runnable {
    private final Object target;
    private final boolean flag;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param target the view the action applies to
     * @param flag the flag of the action
     * @param kind the action; 2 detaches a story preview view
     */
    public UiCallbackRunnable(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 2 does nothing. For kind 2 the target must be a StoryPreviewView or
        // the cast throws.
        if (kind == 2) {
            StoryPreviewView.detachView((StoryPreviewView) target, flag);
        }
    }
}
