/*
 * Stand-in for com.huawei.secure.android.common.intent.IntentUtils of the maker's secure SDK.
 */
package com.huawei.secure.android.common.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Intent helpers that do not throw.
 */
public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    /**
     * Starts an activity, logging instead of throwing when none handles the intent or the start is refused.
     *
     * @param context the context
     * @param intent the intent
     * @return true when the activity was started
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "safeStartActivity exception: " + e.getMessage());
            return false;
        }
    }
}
