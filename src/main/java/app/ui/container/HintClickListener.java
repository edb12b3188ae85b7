/*
 * Click handler for the full-screen hint layout. A click while TipHintManager reports its hint as
 * shown dismisses the full-screen view and restores the treasure box elevation. A click at any
 * other time is ignored.
 */
package app.ui.container;

import android.view.View;

final class HintClickListener implements View.OnClickListener {
    final TipHintManager tipManager;

    HintClickListener(TipHintManager tipHintManager) {
        this.tipManager = tipHintManager;
    }

    @Override
    public final void onClick(View view) {
        TipHintManager tipHintManager = this.tipManager;
        if (tipHintManager.isHintShown) {
            TipHintManager.dismissFullScreenView(tipHintManager);
        }
    }
}
