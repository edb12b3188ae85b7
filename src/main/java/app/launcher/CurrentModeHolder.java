package app.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * Static helper outlined from its call site: starts the activity an intent names.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Starts the activity of the intent from the context.
     *
     * @param context the context to start from
     * @param intent the activity's intent
     */
    public static void launch(Context context, Intent intent) {
        // When started from a non-activity context, Android requires FLAG_ACTIVITY_NEW_TASK in the
        // intent.
        context.startActivity(intent);
    }
}
