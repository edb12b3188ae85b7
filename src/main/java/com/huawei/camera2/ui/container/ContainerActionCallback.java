/*
 * Listener contract through which container UI reports drag events on the pro bar, with an
 * optional Intent carrying data.
 */
package com.huawei.camera2.ui.container;

import android.content.Intent;

public interface ContainerActionCallback {

    public enum Action {
        ACTION_DRAG_PRO_BAR,
        ACTION_DRAG_PRO_START,
        ACTION_DRAG_PRO_END
    }

    void onAction(Action action, Intent intent);
}
