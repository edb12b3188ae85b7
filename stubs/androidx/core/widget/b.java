/*
 * Stand-in for androidx.core.widget.b, a shrunk (renamed) helper of the AndroidX core library that the app's code
 * calls and the published library doesn't hold: the button tint of compound buttons, through CompoundButtonCompat.
 */
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

/**
 * Static helpers for the button tint of compound buttons (check boxes), through {@link CompoundButtonCompat}.
 */
public final class b {
    private b() {
    }

    /**
     * Returns the button's tint.
     *
     * @param button the button
     * @return the tint, null when none is set
     */
    public static ColorStateList b(CompoundButton button) {
        return CompoundButtonCompat.getButtonTintList(button);
    }

    /**
     * Sets the button's tint.
     *
     * @param button the button
     * @param tint the tint
     */
    public static void c(CompoundButton button, ColorStateList tint) {
        CompoundButtonCompat.setButtonTintList(button, tint);
    }
}
