package parameter;

/**
 * Holds the action that applies a set of parameters again; {@link com.huawei.camera2.commonui.RunnableRouter}
 * posts the refresh.
 */
public final class ParameterHolder {
    private final Runnable refreshAction;

    /**
     * Creates a holder.
     *
     * @param refreshAction the action that applies the parameters again
     */
    public ParameterHolder(Runnable refreshAction) {
        // Null is not checked here; it fails only when the parameters are refreshed.
        this.refreshAction = refreshAction;
    }

    /**
     * Applies the holder's parameters again.
     *
     * @param holder the holder
     */
    public static void refreshParameters(ParameterHolder holder) {
        // Runs on the calling thread. A null holder or null action throws NullPointerException.
        holder.refreshAction.run();
    }
}
