package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class AppFlags {
    private AppFlags() {
    }

    /**
     * Creates the param that keeps a feature's icon off the screen, as text recognition's own param does: it hides the
     * feature, since a disabled QR recognition would drop the frames that bring its icon back.
     */
    public static ConflictParam disabledParam() {
        // Each call starts from a new ConflictParam, so callers do not share one instance.
        return new ConflictParam().hide();
    }
}
