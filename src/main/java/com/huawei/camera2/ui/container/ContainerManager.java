/*
 * Fans container actions out to registered listeners: it is itself a ContainerActionCallback, and
 * onAction forwards each event in registration order to every callback currently in the list.
 */
package com.huawei.camera2.ui.container;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ContainerManager implements ContainerActionCallback {
    private List<ContainerActionCallback> actionCallbackList = new ArrayList(10);

    public void addActionCallback(ContainerActionCallback actionCallback) {
        // Registering the same callback twice is ignored, so each listener receives an event once.
        if (!this.actionCallbackList.contains(actionCallback)) {
            this.actionCallbackList.add(actionCallback);
        }
    }

    @Override
    public void onAction(ContainerActionCallback.Action action, Intent data) {
        // The list is iterated directly, so a callback must not add or remove callbacks from
        // inside onAction or the ArrayList iterator throws.
        for (ContainerActionCallback actionCallback : this.actionCallbackList) {
            actionCallback.onAction(action, data);
        }
    }

    public void removeActionCallback(ContainerActionCallback actionCallback) {
        this.actionCallbackList.remove(actionCallback);
    }
}
