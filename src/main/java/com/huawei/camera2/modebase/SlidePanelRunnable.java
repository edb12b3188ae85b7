/*
 * Runnable that acts on a TreasureBoxSlidePanelHolder according to caseId: 0 shows the panel, any
 * other value makes the holder focusable, in touch mode too.
 */
package com.huawei.camera2.modebase;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;

public final /* synthetic */ class SlidePanelRunnable implements Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ TreasureBoxSlidePanelHolder holder;

    public /* synthetic */ SlidePanelRunnable(TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder, int caseId) {
        this.caseId = caseId;
        this.holder = treasureBoxSlidePanelHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentCaseId = this.caseId;
        TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.holder;
        switch (currentCaseId) {
            case 0:
                treasureBoxSlidePanelHolder.showPanel();
                return;
            // Every nonzero caseId lands here; both flags are set so the holder can take focus in
            // touch mode as well as otherwise.
            default:
                treasureBoxSlidePanelHolder.setFocusable(true);
                treasureBoxSlidePanelHolder.setFocusableInTouchMode(true);
                return;
        }
    }
}
