/*
 * Consumer that casts each element to View and sets its rotation back to zero degrees.
 */
package app.ui.container;

import android.view.View;

import java.util.function.Consumer;

// Rotation reset - for TAH_FULL branch
public final class TahFullRotationReset implements Consumer {
    @Override
    public void accept(Object obj) {
        ((View) obj).setRotation(0.0f);
    }
}
