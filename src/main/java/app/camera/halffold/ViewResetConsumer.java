/*
 * Puts one animated view back to rest: full opacity and the translationY recorded as startY in its
 * AnimState.
 */
package app.camera.halffold;

import android.view.View;

import java.util.function.BiConsumer;

public final class ViewResetConsumer implements BiConsumer {
    @Override
    public final void accept(Object viewObj, Object stateObj) {
        View view = (View) viewObj;
        HalfFoldAnimController.AnimState state = (HalfFoldAnimController.AnimState) stateObj;
        view.setAlpha(1.0f);
        view.setTranslationY(state.startY);
    }
}
