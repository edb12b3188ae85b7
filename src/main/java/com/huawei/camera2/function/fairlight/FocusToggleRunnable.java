/*
 * Runnable that focuses or unfocuses the panel's portrait focus view, according to the flag given
 * at construction.
 */
package com.huawei.camera2.function.fairlight;

import android.view.View;

/**
 * Task to invoke focus() or unfocus().
 */
final class FocusToggleRunnable implements Runnable {
    final boolean mEnable;

    final FairLightPanel mPanel;

    FocusToggleRunnable(FairLightPanel bokehPanel, boolean enable) {
        mPanel = bokehPanel;
        mEnable = enable;
    }

    @Override
    public final void run() {
        // A null view makes the task a no-op.
        if (mPanel.portraitFocusView == null) {
            return;
        }
        // Hidden or gone views are left untouched, so the focus state changes only while the
        // overlay is shown.
        if (mPanel.portraitFocusView.getVisibility() == View.VISIBLE) {
            if (mEnable) {
                mPanel.portraitFocusView.focus();
            } else {
                mPanel.portraitFocusView.unfocus();
            }
        }
    }
}
