package com.huawei.camera2.function.fairlight;

/**
 * Task to hide the portrait focus view while it stays registered for UI type changes.
 */
final class FairLightFocusHideTask implements Runnable {
    final FairLightPanel panel;

    FairLightFocusHideTask(FairLightPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // All the work is in the panel's static helper; this task only carries the panel.
        FairLightPanel.hidePortraitFocusView(panel);
    }
}
