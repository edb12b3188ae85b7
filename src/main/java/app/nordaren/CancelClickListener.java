package app.nordaren;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huawei.camera2.utils.SuitableAgingUtil;

/**
 * Adjusts the size of the player's tip text once more after the next layout, which is needed while
 * the first video frame has not been shown yet. It runs once and then removes itself.
 */
public final class CancelClickListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StoryTemplatePlayer player;

    public final TextView tipView;

    /**
     * Creates the listener.
     *
     * @param player the player that shows the tip
     * @param tipView the tip text view
     */
    public CancelClickListener(StoryTemplatePlayer player, TextView tipView) {
        this.player = player;
        this.tipView = tipView;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes this run once; left registered, it would reset the text size
        // on every later layout pass.
        this.tipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The view's own context is used, so the size follows that view's configuration.
        SuitableAgingUtil.setTipsTextSize(this.tipView, this.tipView.getContext());
    }
}
