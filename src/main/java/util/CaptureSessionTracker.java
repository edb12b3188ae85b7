package util;

/**
 * State of the capture session's configuration as the camera event handler follows it.
 */
public final class CaptureSessionTracker {
    /**
     * The state before a capture session is configured.
     */
    public static final int initState = 0;

    /**
     * Holds only constants and is never instantiated.
     */
    private CaptureSessionTracker() {
    }
}
