/*
 * Puts a view back to the translationY saved in its AnimState and to full opacity, for use with
 * Map.forEach over view-to-state entries.
 */
package app.camera.halffold;

import android.view.View;

import java.util.function.BiConsumer;

public final class TranslationYRestorer implements BiConsumer<View, HalfFoldAnimController.AnimState> {
    public TranslationYRestorer() {
        super();
    }

    public final void accept(View view, HalfFoldAnimController.AnimState state) {
        view.setTranslationY(state.translationY);
        view.setAlpha(1f);
    }
}
