/*
 * Stand-in for com.huawei.uikit.hwviewpager.widget.ContextRunnable, a UI-thread action of the maker's UI kit that
 * acts on a Context.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * A UI-thread action on a Context, chosen by kind: kind 1 tells the user that the network is unavailable.
 */
public final class ContextRunnable implements Runnable {
    private static final String TAG = "ContextRunnable";

    private static final int KIND_NETWORK_UNAVAILABLE = 1;

    private static final String NETWORK_UNAVAILABLE_STRING = "network_unavailable_message";

    private final Context context;

    private final int kind;

    /**
     * Creates the action.
     *
     * @param context the context
     * @param kind the kind of action
     */
    public ContextRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != KIND_NETWORK_UNAVAILABLE) {
            Log.w(TAG, "unknown kind " + kind);
            return;
        }
        int textId = context.getResources().getIdentifier(NETWORK_UNAVAILABLE_STRING, "string",
                context.getPackageName());
        if (textId == 0) {
            Log.w(TAG, "network unavailable");
            return;
        }
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
