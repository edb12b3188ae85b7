package com.huawei.camera2.uiservice.util;

import android.graphics.Typeface;

/**
 * the util class of typeface
 */
public class TypeFaceUtil {

    /**
     * These are font weights on the usual 100–900 scale; the one named WEIGHT_MEDIA is 500.
     */
    private static final int WEIGHT_THIN = 100;
    private static final int WEIGHT_LIGHT = 300;
    private static final int WEIGHT_NORMAL = 400;
    private static final int WEIGHT_MEDIA = 500;
    private static final int WEIGHT_BOLD = 700;
    private static final int WEIGHT_BLACK = 900;

    private TypeFaceUtil() {
    }

    /**
     * get bold sans-serif typeface
     *
     * @return bold typeface
     */
    public static Typeface getBoldFont() {
        // Each call creates a Typeface from the sans-serif family with an explicit weight and
        // italic flag. This create method needs API level 28 or higher.
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_BOLD, false);
    }

    /**
     * get bold italic sans-serif typeface
     *
     * @return bold italic typeface
     */
    public static Typeface getBoldItalicFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_BOLD, true);
    }

    /**
     * get light sans-serif typeface
     *
     * @return light typeface
     */
    public static Typeface getLightFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_LIGHT, false);
    }

    /**
     * get light italic sans-serif typeface
     *
     * @return light italic typeface
     */
    public static Typeface getLightItalicFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_LIGHT, true);
    }

    /**
     * get normal sans-serif typeface
     *
     * @return normal typeface
     */
    public static Typeface getNormalFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_NORMAL, false);
    }

    /**
     * get normal italic sans-serif typeface
     *
     * @return normal italic typeface
     */
    public static Typeface getNormalItalicFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_NORMAL, true);
    }

    /**
     * get thin sans-serif typeface
     *
     * @return thin typeface
     */
    public static Typeface getThinFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_THIN, false);
    }

    /**
     * get black sans-serif typeface
     *
     * @return black typeface
     */
    public static Typeface getBlackFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_BLACK, false);
    }

    /**
     * get black italic sans-serif typeface
     *
     * @return black italic typeface
     */
    public static Typeface getBlackItalicFont() {
        return Typeface.create(Typeface.SANS_SERIF, WEIGHT_BLACK, true);
    }
}
