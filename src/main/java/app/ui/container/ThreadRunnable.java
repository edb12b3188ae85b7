/*
 * Runs one of three tasks on an untyped target, chosen by action: 0 refreshes and hides the tip
 * manager's screen hint, 1 hides a preview area, and any other value posts a follow-up task for a
 * treasure box area to the main thread.
 */
package app.ui.container;

import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class ThreadRunnable implements Runnable {
    public final Object target;
    public final int action;

    public ThreadRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                TipHintManager.refreshAndHideScreenHint((TipHintManager) target);
                return;
            case 1:
                PreviewArea.hidePreview((PreviewArea) target);
                return;
            default:
                TreasureBoxArea area = (TreasureBoxArea) target;
                // getClass() throws NullPointerException here if the target is null, before
                // anything is posted.
                area.getClass();
                // The area is wrapped in a ContainerTaskRunnable with action 1 and run on the main
                // thread.
                HandlerThreadUtil.runOnMainThread(false, new ContainerTaskRunnable(area, 1));
        }
    }
}
