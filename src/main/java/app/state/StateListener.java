package app.state;

/**
 * State Listener
 *
 */
public abstract class StateListener {

    /**
     * State change callback method
     *
     * @param info State Change Information
     */
    public abstract void onStateChange(StateChange info);
}
