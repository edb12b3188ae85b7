package com.huawei.camera2.function.fairlight;

/**
 * Task to hide the portrait focus view and remove its UI type callback.
 */
final class FocusViewRemoveTask implements Runnable {
    final FairLightPanel panel;

    FocusViewRemoveTask(FairLightPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // All the work is in the panel's static helper; this task only carries the panel.
        FairLightPanel.removePortraitFocusView(panel);
    }
}
