package com.huawei.camera2.function.fairlight;

import android.view.View;

/**
 * Task to show or hide the portrait focus view of the fair light panel on the main thread.
 */
final class HidePortraitFocusTask implements Runnable {
    final FairLightPanel panel;
    final boolean isVisible;

    HidePortraitFocusTask(FairLightPanel panel, boolean isVisible) {
        this.panel = panel;
        this.isVisible = isVisible;
    }

    @Override
    public final void run() {
        if (isVisible) {
            FairLightPanel.makePortraitFocusViewVisible(panel);
        } else if (panel.portraitFocusView != null) {
            panel.portraitFocusView.setVisibility(View.GONE);
        }
    }
}
