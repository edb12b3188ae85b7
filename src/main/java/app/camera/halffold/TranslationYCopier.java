/*
 * Records a view's current translationY as the startY of its AnimState, for use with Map.forEach
 * over view-to-state entries.
 */
package app.camera.halffold;

import android.view.View;

import java.util.function.BiConsumer;

public final class TranslationYCopier implements BiConsumer<View, HalfFoldAnimController.AnimState> {
    public TranslationYCopier() {
        super();
    }

    public final void accept(View view, HalfFoldAnimController.AnimState state) {
        state.startY = view.getTranslationY();
    }
}
