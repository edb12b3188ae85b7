/*
 * Runnable with the same steps as DismissViewRunnable: it hides the panel, then sets the portrait
 * focus view to GONE, which starts its fade-out. portraitFocusView must be non-null.
 */
package com.huawei.camera2.function.fairlight;

import android.view.View;

/**
 * Task to close FairLightPanel.
 */
final class HideViewRunnable implements Runnable {
    final FairLightPanel mPanel;

    HideViewRunnable(FairLightPanel bokehPanel) {
        mPanel = bokehPanel;
    }

    @Override
    public final void run() {
        FairLightPanel.hideView(mPanel);
        mPanel.portraitFocusView.setVisibility(View.GONE);
    }
}
