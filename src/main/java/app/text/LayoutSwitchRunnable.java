/*
 * Switches a MessagePanel from its primary view to its message view showing the string resource
 * textResId.
 */
package app.text;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.panel.MessagePanel;

/**
 * layout switch event.
 */
public final class LayoutSwitchRunnable implements Runnable {
    public final MessagePanel owner;

    public final int textResId;

    public LayoutSwitchRunnable(MessagePanel owner, int textResId) {
        this.owner = owner;
        this.textResId = textResId;
    }

    @Override
    public final void run() {
        MessagePanel owner = this.owner;
        // The panel is pinned to its current measured height so the content swap does not resize
        // it. Before the panel has been measured this value is 0.
        int height = owner.panelLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        owner.primaryView.setVisibility(View.INVISIBLE);
        owner.panelLayout.setLayoutParams(layoutParams);
        owner.messageView.setVisibility(View.VISIBLE);
        owner.messageText.setText(owner.context.getResources().getString(textResId));
    }
}
