package unnamed;

/**
 * Callbacks that are told when something is enabled or disabled. The enabled state is kept here,
 * so a dispatcher only calls them when the state really changes.
 */
public abstract class Callbacks {
    /**
     * The current enabled state, set by the dispatcher before it calls back.
     */
    public boolean enabled;

    /**
     * Called when the state changes to enabled.
     */
    public abstract void onEnabled();

    /**
     * Called when the state changes to disabled.
     */
    public abstract void onDisabled();
}
