/*
 * Stand-in for com.google.android.material.color.a, a shrunk (renamed) helper of the Material Components library
 * that the app's code calls and the published library doesn't hold: colours, through MaterialColors.
 */
package com.google.android.material.color;

import android.view.View;

/**
 * Static colour helpers of the material check box, through {@link MaterialColors}.
 */
public final class a {
    private a() {
    }

    /**
     * Returns the colour of a theme attribute, resolved from the view's context.
     *
     * @param colorAttributeResId the attribute
     * @param view the view
     * @return the colour
     */
    public static int a(int colorAttributeResId, View view) {
        return MaterialColors.getColor(view, colorAttributeResId);
    }

    /**
     * Returns a colour laid over a background colour with the given alpha.
     *
     * @param overlayAlpha the alpha of the overlay colour, 0 to 1
     * @param backgroundColor the background colour
     * @param overlayColor the overlay colour
     * @return the resulting colour
     */
    public static int c(float overlayAlpha, int backgroundColor, int overlayColor) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }
}
