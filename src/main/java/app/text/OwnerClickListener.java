package app.text;

import android.view.View;

import app.panel.MessagePanel;

/**
 * Click listener that forwards clicks to the panel.
 */
public final class OwnerClickListener implements View.OnClickListener {
    /**
     * The view argument of onClick is ignored, so every click is handled the same way whichever
     * view this listener is attached to.
     */
    public final MessagePanel owner;

    public OwnerClickListener(MessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        MessagePanel.handleClick(owner);
    }
}
