/*
 * Runnable that hides the panel's portrait focus view through
 * FairLightPanel.hidePortraitFocusView.
 */
package com.huawei.camera2.function.fairlight;

/**
 * Hide focus task.
 */
final class HideFocusRunnable implements Runnable {
    final FairLightPanel mPanel;

    HideFocusRunnable(FairLightPanel bokehPanel) {
        mPanel = bokehPanel;
    }

    @Override
    public final void run() {
        FairLightPanel.hidePortraitFocusView(mPanel);
    }
}
