/*
 * Stand-in for com.huawei.android.quickaction.QuickAction, a launcher quick action (long-press menu entry) of the
 * phone platform.
 */
package com.huawei.android.quickaction;

import android.content.ComponentName;
import android.content.IntentSender;

/**
 * A quick action: its title and icon, the activity it belongs to and what it starts.
 */
public final class QuickAction {
    private final CharSequence title;

    private final ActionIcon icon;

    private final ComponentName target;

    private final IntentSender sender;

    /**
     * Creates an action.
     *
     * @param title the title
     * @param icon the icon
     * @param target the activity the action belongs to
     * @param sender what the action starts
     */
    public QuickAction(CharSequence title, ActionIcon icon, ComponentName target, IntentSender sender) {
        this.title = title;
        this.icon = icon;
        this.target = target;
        this.sender = sender;
    }

    /**
     * Returns the title.
     *
     * @return the title
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns the icon.
     *
     * @return the icon
     */
    public ActionIcon getIcon() {
        return icon;
    }

    /**
     * Returns the activity the action belongs to.
     *
     * @return the activity
     */
    public ComponentName getTarget() {
        return target;
    }

    /**
     * Returns what the action starts.
     *
     * @return the intent sender
     */
    public IntentSender getIntentSender() {
        return sender;
    }
}
