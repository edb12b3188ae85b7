package tracing;

import android.os.Trace;

/**
 * Tells whether system tracing of the app is on, so that callers open trace sections only then.
 */
public final class TraceConfig {
    private TraceConfig() {
    }

    /**
     * Tells whether the app is being traced now.
     *
     * @return true when system tracing of the app is enabled
     */
    public static boolean isEnabled() {
        // Checked on every call, because tracing can be switched on or off while the app runs.
        return Trace.isEnabled();
    }
}
