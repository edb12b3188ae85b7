package app.scheduling;

/**
 * A unit of work run by a task queue under a name. Each run is done by {@link #getTimeout()}, whose result tells
 * when to run the task again.
 */
public abstract class TaskBase {
    /**
     * Both fields are final, so a task's name and cancelability are fixed for its life.
     */
    private final String name;

    private final boolean cancelable;

    /**
     * Creates the task.
     *
     * @param name the task's name
     * @param cancelable whether the task may be cancelled before it runs
     */
    public TaskBase(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    /**
     * Gives the task's name.
     *
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Tells whether the task may be cancelled before it runs.
     *
     * @return true when cancelable
     */
    public final boolean getCancelable() {
        return cancelable;
    }

    /**
     * Runs the task once.
     *
     * @return the delay in nanoseconds after which to run the task again, or -1 not to run it again
     */
    public abstract long getTimeout();

    @Override
    public String toString() {
        // Only the name is printed, so two tasks with the same name print alike.
        return name;
    }
}
