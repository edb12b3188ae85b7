package app.mode22;

import android.graphics.Typeface;

/**
 * Util class to get typeface
 *
 */
public final class TypefaceUtil {
    /**
     * get heavy typeface
     *
     * @return the typeface
     */
    public static Typeface getHeavyTypeface() {
        // Weight 900 is the heaviest standard weight; the last argument false means not italic.
        return Typeface.create(Typeface.SANS_SERIF, 900, false);
    }

    /**
     * get bold typeface
     *
     * @return the typeface
     */
    public static Typeface getBoldTypeface() {
        // Weight 700 is the standard bold weight.
        return Typeface.create(Typeface.SANS_SERIF, 700, false);
    }

    /**
     * get regular typeface
     *
     * @return the typeface
     */
    public static Typeface getRegularTypeface() {
        // Weight 400 is the standard normal weight.
        return Typeface.create(Typeface.SANS_SERIF, 400, false);
    }
}
