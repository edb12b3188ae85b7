/*
 * Forwards the Xmage adapter's refresh-another callback to the scroll bar's refreshListener, read
 * afresh at each call and skipped while it is null.
 */
package com.huawei.camera2.function.effect.newux;

final class XmageRotateRefreshListener implements XmageRotateOptionImageScrollBarAdapter.RefreshAnotherListener {
    final XmageRotateOptionImageScrollBar scrollBar;

    XmageRotateRefreshListener(XmageRotateOptionImageScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onRefreshAnother() {
        if (this.scrollBar.refreshListener != null) {
            this.scrollBar.refreshListener.onRefreshScrollBarListener();
        }
    }
}
