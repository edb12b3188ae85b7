/*
 * Consumer that casts each element to View and resets its rotation to zero degrees.
 */
package app.ui.container;

import android.view.View;

import java.util.function.Consumer;

// Rotation reset - for default/else branches
public final class DefaultRotationReset implements Consumer {
    @Override
    public void accept(Object obj) {
        ((View) obj).setRotation(0.0f);
    }
}
