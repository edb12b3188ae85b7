package com.huawei.camera2.function.fairlight;

/**
 * Task to show the portrait focus view, inflating it on first use.
 */
final class FocusViewShowTask implements Runnable {
    final FairLightPanel panel;

    FocusViewShowTask(FairLightPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // All the work is in the panel's static helper; this task only carries the panel.
        FairLightPanel.showPortraitFocusView(panel);
    }
}
