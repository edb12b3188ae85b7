/*
 * Puts a view back to the translationY held in its AnimState and to alpha 1, applied per entry
 * through Map.forEach.
 */
package app.camera.halffold;

import android.view.View;

import java.util.function.BiConsumer;

public final class ViewStateRestorer implements BiConsumer<View, HalfFoldAnimController.AnimState> {
    public ViewStateRestorer() {
        super();
    }

    public final void accept(View view, HalfFoldAnimController.AnimState state) {
        view.setTranslationY(state.translationY);
        view.setAlpha(1f);
    }
}
