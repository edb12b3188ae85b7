/*
 * Stand-in for com.huawei.android.quickaction.ActionIcon, the icon of a launcher quick action (long-press menu) of
 * the phone platform.
 */
package com.huawei.android.quickaction;

import android.content.Context;
import android.graphics.drawable.Icon;

/**
 * The icon of a quick action, held as a platform Icon.
 */
public final class ActionIcon {
    private final Icon icon;

    private ActionIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Creates an icon from a drawable resource of the app.
     *
     * @param context the app's context
     * @param resId the drawable
     * @return the icon
     */
    public static ActionIcon createWithResource(Context context, int resId) {
        return new ActionIcon(Icon.createWithResource(context, resId));
    }

    /**
     * Returns the icon.
     *
     * @return the platform icon
     */
    public Icon getIcon() {
        return icon;
    }
}
