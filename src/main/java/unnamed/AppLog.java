package unnamed;

/**
 * The log tag the watermark module's application-level messages are written under.
 */
public final class AppLog {
    /**
     * This gives "WM_AppLog", so renaming the class changes the tag.
     */
    public static final String TAG = "WM_" + AppLog.class.getSimpleName();

    private AppLog() {
    }
}
