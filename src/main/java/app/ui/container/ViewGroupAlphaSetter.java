/*
 * A Consumer that sets its fixed alpha on a ViewGroup; setSceneAlpha uses it through
 * Optional.ifPresent to fade the rotatable container along with the scene layout.
 */
package app.ui.container;

import android.view.ViewGroup;

import java.util.function.Consumer;

/** Lambda for use in setSceneAlpha. */
public final class ViewGroupAlphaSetter implements Consumer<ViewGroup> {
    public final float alpha;
    public ViewGroupAlphaSetter(float alpha) {
        this.alpha = alpha;
    }
    @Override
    public void accept(ViewGroup viewGroup) {
        viewGroup.setAlpha(alpha);
    }
}
