package unnamed;

/**
 * An action that its host posts to run later on the thread the dispatch task runs on.
 */
public final class ActionHost$PendingAction {
    private final Runnable action;

    /**
     * Creates a pending action.
     *
     * @param action the action to run
     */
    public ActionHost$PendingAction(Runnable action) {
        this.action = action;
    }

    /**
     * Runs the action of a pending action.
     *
     * @param pendingAction the pending action
     */
    public static void runAction(ActionHost$PendingAction pendingAction) {
        // The pending action must not be null. The action runs on the calling thread, and its
        // exceptions reach the caller.
        pendingAction.action.run();
    }
}
