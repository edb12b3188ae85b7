package com.lanvotro.lib.mockingbird.tape;

/**
 * A recorded exception that a played-back call throws, marked when it was found on a superclass's
 * recording rather than on the called class's own.
 */
public class ExceptionHolder {
    /**
     * The same instance is thrown on each playback.
     */
    private final Throwable exception;

    /**
     * Starts false and can only be set to true; nothing clears it.
     */
    private boolean isFromSuper;

    /**
     * Holds an exception.
     *
     * @param exception the exception to throw on playback
     */
    public ExceptionHolder(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Returns the held exception.
     *
     * @return the exception
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * Marks the exception as coming from a superclass's recording.
     */
    public void setFromSuper() {
        isFromSuper = true;
    }

    /**
     * Whether the exception came from a superclass's recording.
     *
     * @return true when marked by {@link #setFromSuper}
     */
    public boolean isFromSuper() {
        return isFromSuper;
    }
}
