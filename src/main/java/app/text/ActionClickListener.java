package app.text;

import android.view.View;

import app.panel.MessagePanel;

/**
 * Click listener that forwards clicks to the panel.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final MessagePanel owner;

    public ActionClickListener(MessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        MessagePanel.handleClick(owner);
    }
}
