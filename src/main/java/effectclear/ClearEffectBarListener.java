package effectclear;

import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;

/**
 * Listener set on the Xmage scroll bar: when the user picks a value there, the selection of the
 * effect scroll bar is cleared, so only one of the two bars shows a selection.
 */
public final class ClearEffectBarListener implements OnScrollBarChangedListener {
    private final EffectRotateOptionImageScrollBar effectScrollBar;

    /**
     * Creates the listener.
     *
     * @param effectScrollBar the effect scroll bar whose selection is cleared
     */
    public ClearEffectBarListener(EffectRotateOptionImageScrollBar effectScrollBar) {
        // The bar is fixed at construction and is the only one this listener acts on.
        this.effectScrollBar = effectScrollBar;
    }

    @Override
    public void onScrollBarHidden(boolean isUpdateUi) {
        // Only value changes of the other bar concern the effect bar.
    }

    @Override
    public void onScrollBarShown(boolean isUpdateUi) {
        // Only value changes of the other bar concern the effect bar.
    }

    @Override
    public void onScrollBarValueChanged(String value, boolean isFromUser) {
        // Reacts to every value change, whether made by the user or not; the new value itself is
        // not used.
        effectScrollBar.activateAdapter();
    }
}
