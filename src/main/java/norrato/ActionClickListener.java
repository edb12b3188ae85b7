package norrato;

import android.view.View;

/**
 * Click listener that switches the scene extension to its second option.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final NorraToScene2Extension guideView;

    /**
     * The held extension is the target of every click on this listener.
     */
    public ActionClickListener(NorraToScene2Extension guide) {
        guideView = guide;
    }

    @Override
    public final void onClick(View view) {
        // Each click switches to the second option; the view that was clicked is ignored.
        NorraToScene2Extension.switchToSecondOption(guideView);
    }
}
