package volumekey;

/**
 * Holds the last autofocus frame state that was posted to it; the UI reads it back when it draws
 * the focus frame.
 */
public final class AfFrameState {
    /**
     * This field is volatile, so a state posted on one thread is seen by the next read on another
     * thread, without locking.
     */
    private volatile int state;

    /**
     * Records a new autofocus frame state.
     *
     * @param frameState the holder
     * @param value the new state
     */
    public static void update(AfFrameState frameState, int value) {
        // The holder is an argument, so a null holder throws NullPointerException.
        frameState.state = value;
    }

    /**
     * Returns the last recorded autofocus frame state.
     *
     * @return the state, 0 before any update
     */
    public int getState() {
        return state;
    }
}
