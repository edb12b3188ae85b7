package app.garberix;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * A runnable which writes a key-value to the preferences meaning the bubble text has shown.
 */
public final class TipShownWriter implements Runnable {
    /**
     * Passed to showBubbleText so the flag is written once the bubble has been shown, which stops
     * the tip from appearing again.
     */
    @Override
    public final void run() {
        Log.info("c", "show tips");
        // Overwrites the default "should_show" that GarbeRixEntryFunction.showEntryTips checks.
        PreferencesUtil.writeString("persist_never_restore",
                "garberix_entry_tips",
                "has_shown");
    }
}
