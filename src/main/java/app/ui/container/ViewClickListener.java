/*
 * Dismisses the owning tip manager's full-screen hint on every click, whichever view was clicked.
 */
package app.ui.container;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final TipHintManager owner;

    public ViewClickListener(TipHintManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        TipHintManager.dismissFullScreenHint(owner);
    }
}
