/*
 * Contract for elements that compete for display: each reports a priority and whether it wants
 * showing, and accepts visibility and a refresh callback.
 */
package com.huawei.camera2.ui.element;

public interface Conflictable {

    public interface Refresher {
        public void refresh();
    }

    void setRefresher(Refresher refresher);

    boolean needShow();

    int getPriority();

    void setVisible(boolean visible);
}
