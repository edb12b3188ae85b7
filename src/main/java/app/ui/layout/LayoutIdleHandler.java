/*
 * Runs UiLayoutManager.initTipScreenArea once when the looper's message queue goes idle; returning
 * false from queueIdle removes the handler after that first call.
 */
package app.ui.layout;

import android.os.MessageQueue;

import com.huawei.camera2.uiservice.UiLayoutManager;

public final class LayoutIdleHandler implements MessageQueue.IdleHandler {
    public final UiLayoutManager layoutManager;

    public LayoutIdleHandler(UiLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final boolean queueIdle() {
        UiLayoutManager.initTipScreenArea(this.layoutManager);
        return false;
    }
}
