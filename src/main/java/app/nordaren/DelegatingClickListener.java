/*
 * Click listener that passes every click on its view to StoryTemplatePlayer.runFinishCallback for
 * the player given at construction; the clicked view itself is ignored.
 */
package app.nordaren;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final StoryTemplatePlayer target;

    public DelegatingClickListener(StoryTemplatePlayer target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        StoryTemplatePlayer.runFinishCallback(this.target);
    }
}
