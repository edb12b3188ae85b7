/*
 * Runnable that hides the panel through FairLightPanel.hideView and then sets its portrait focus
 * view to GONE, which starts that view's fade-out animation.
 */
package com.huawei.camera2.function.fairlight;

import android.view.View;

/**
 * Task to close FairLightPanel
 *
 */
final class DismissViewRunnable implements Runnable {
    final FairLightPanel mPanel;

    DismissViewRunnable(FairLightPanel bokehPanel) {
        mPanel = bokehPanel;
    }

    @Override
    public final void run() {
        FairLightPanel.hideView(mPanel);
        // Requires portraitFocusView to be non-null when the task runs.
        mPanel.portraitFocusView.setVisibility(View.GONE);
    }
}
