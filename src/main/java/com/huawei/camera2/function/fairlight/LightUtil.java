/*
 * Builds two fixed lookup tables when the class loads: one for fair light effects and one for
 * video bokeh shapes. Each table maps an effect name to a LightSupport holding its title, icon,
 * code string and view id. Both are LinkedHashMaps, so they iterate in the order of the puts in
 * the static block. The two lookup methods reverse the mapping: given a code string, they scan one
 * table and return the name whose entry carries that code. Codes repeat across the tables (2, 5
 * and 15 appear in both), so a code only identifies an effect together with the table it belongs
 * to.
 */
package com.huawei.camera2.function.fairlight;

import com.huawei.camera.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for fairlight.
 * <br>This class provides several utility methods related to fairlight camera,
 * and so on vidoebokeh etc.
 */
public class LightUtil {

    /**
     * Keys of the bokeh shape table, public so other code can pick a shape by name and look it up
     * in ALL_BOKEHSHAP_EEFFECTS.
     */
    public static final String LIGHT_VIDOEBOKEH_SUPER = "videobokeh_super";
    public static final String LIGHT_VIDOEBOKEH_CIRCLES = "vidoebokeh_circles";
    public static final String LIGHT_VIDOEBOKEH_HEARTS = "vidoebokeh_hearts";
    public static final String LIGHT_VIDOEBOKEH_SWIRL = "vidoebokeh_swirl";
    public static final String LIGHT_VIDOEBOKEH_DISCS = "vidoebokeh_discs";
    public static final String PORTRAIT_SLOW_SHUTTER = "portrait_slow_shutter";
    public static final String PORTRAIT_SLOW_SHUTTER_VALUE = "18";
    /**
     * Name for no effect; it is not a key of either table, so a get with it returns null from both
     * maps.
     */
    public static final String LIGHT_NONE = "None";
    /**
     * Fair light table keyed by effect name; 30 is only the initial capacity, and the static block
     * puts ten entries.
     */
    static final Map<String, LightSupport> ALL_FAIRLIGHT_EFFECTS = new LinkedHashMap<>(30);
    /**
     * Bokeh shape table keyed by shape name, filled with five entries by the static block.
     */
    static final Map<String, LightSupport> ALL_BOKEHSHAP_EEFFECTS = new LinkedHashMap<>(30);
    private static final String LIGHT_FAIR_SOFT = "fair_soft_light";
    private static final String LIGHT_FAIR_BUTTERFLY = "fair_butterfly";
    private static final String LIGHT_FAIR_SPLIT = "fair_split";
    private static final String LIGHT_FAIR_THEATRE = "fair_theatre";
    private static final String LIGHT_FAIR_CLASSIC = "fair_classic";
    private static final String LIGHT_FAIR_STAINED_GLASS = "fair_stained_glass";
    private static final String LIGHT_FAIR_POP = "fair_pop";
    private static final String LIGHT_FAIR_FOLDING_BLINDS = "fair_folding_blinds";
    private static final String LIGHT_FAIR_PHOTO_BOOTH = "fair_photo_booth";
    private static final String LIGHT_FAIR_THEATRE_LIGHT = "fair_theatre_light";
    /**
     * Codes stored in the fair light entries and matched by getLightSupportByFairSupportValue;
     * they are distinct within the table, so at most one name can match a given code.
     */
    private static final String LIGHT_VALUE_FAIR_SOFT = "1";
    private static final String LIGHT_VALUE_FAIR_BUTTERFLY = "2";
    private static final String LIGHT_VALUE_FAIR_SPLIT = "3";
    private static final String LIGHT_VALUE_FAIR_THEATRE = "4";
    private static final String LIGHT_VALUE_FAIR_CLASSIC = "5";
    private static final String LIGHT_VALUE_FAIR_STAINED_GLASS = "8";
    private static final String LIGHT_VALUE_FAIR_POP = "9";
    private static final String LIGHT_VALUE_FAIR_FOLDING_BLINDS = "10";
    private static final String LIGHT_VALUE_FAIR_PHOTO_BOOTH = "15";
    private static final String LIGHT_VALUE_FAIR_THEATRE_LIGHT = "16";
    private static final String LIGHT_VALUE_VIDOBEOKEH_SUPER = "17";
    /**
     * Bokeh codes reuse strings that are also fair light codes (2, 5 and 15), which works only
     * because each lookup scans a single table.
     */
    private static final String LIGHT_VALUE_VIDOEBOKEH_CIRCLES = "2";
    private static final String LIGHT_VALUE_VIDOEBOKEH_HEARTS = "5";
    private static final String LIGHT_VALUE_VIDOEBOKEH_SWIRL = "7";
    private static final String LIGHT_VALUE_VIDOEBOKEH_DISCS = "15";

    static {
        // Put order here is the order the map iterates later; putting an existing key again would
        // replace its entry but keep its original position.
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_SOFT, new LightSupport(
                R.string.fair_light_soft_light,
                R.drawable.camera_lighteffect_soft_light, LIGHT_VALUE_FAIR_SOFT, R.id.feature_fair_soft));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_BUTTERFLY, new LightSupport(
                R.string.fair_light_butterfly_light,
                R.drawable.camera_lighteffect_butterfly_light,
                LIGHT_VALUE_FAIR_BUTTERFLY, R.id.feature_fair_butterfly));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_SPLIT, new LightSupport(
                R.string.fair_light_split_light,
                R.drawable.camera_lighteffect_split_light, LIGHT_VALUE_FAIR_SPLIT, R.id.feature_fair_split));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_THEATRE, new LightSupport(
                R.string.fair_light_theatre_light,
                R.drawable.camera_lighteffect_theatre, LIGHT_VALUE_FAIR_THEATRE,
                R.id.feature_fair_theatre));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_CLASSIC, new LightSupport(
                R.string.fair_light_classic_light,
                R.drawable.camera_lighteffect_classic, LIGHT_VALUE_FAIR_CLASSIC,
                R.id.feature_fair_classic));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_STAINED_GLASS, new LightSupport(
                R.string.fair_light_sel_stained_glass,
                R.drawable.camera_lighteffect_gorgeous, LIGHT_VALUE_FAIR_STAINED_GLASS, R.id.feature_fair_stained_glass));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_POP, new LightSupport(
                R.string.fair_light_sel_pop,
                R.drawable.camera_lighteffect_pop, LIGHT_VALUE_FAIR_POP, R.id.feature_fair_pop));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_FOLDING_BLINDS, new LightSupport(
                R.string.fair_light_sel_folding_blinds,
                R.drawable.camera_lighteffect_window, LIGHT_VALUE_FAIR_FOLDING_BLINDS, R.id.feature_fair_folding_blinds));
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_PHOTO_BOOTH, new LightSupport(
                R.string.fair_light_sel_photo_booth,
                R.drawable.camera_lighteffect_studio, LIGHT_VALUE_FAIR_PHOTO_BOOTH, R.id.feature_fair_photo_booth));
        // Shares its title and icon with the theatre entry above but carries code 16 instead of 4,
        // so the two differ only in code, key and view id.
        ALL_FAIRLIGHT_EFFECTS.put(LIGHT_FAIR_THEATRE_LIGHT, new LightSupport(
                R.string.fair_light_theatre_light,
                R.drawable.camera_lighteffect_theatre, LIGHT_VALUE_FAIR_THEATRE_LIGHT, R.id.feature_fair_theatre_light));

        /** bokeh effect */
        ALL_BOKEHSHAP_EEFFECTS.put(LightUtil.LIGHT_VIDOEBOKEH_SUPER, new LightSupport(
                R.string.vidoebokeh_shape_super,
                R.drawable.camera_lightspot_super, LIGHT_VALUE_VIDOBEOKEH_SUPER, R.id.feature_vidoebokeh_shape_super));
        ALL_BOKEHSHAP_EEFFECTS.put(LightUtil.LIGHT_VIDOEBOKEH_CIRCLES, new LightSupport(
                R.string.vidoebokeh_shape_circles,
                R.drawable.camera_lightspot_circle, LIGHT_VALUE_VIDOEBOKEH_CIRCLES,
                R.id.feature_vidoebokeh_shape_circles));
        ALL_BOKEHSHAP_EEFFECTS.put(LightUtil.LIGHT_VIDOEBOKEH_HEARTS, new LightSupport(
                R.string.vidoebokeh_shape_hearts,
                R.drawable.camera_lightspot_heart, LIGHT_VALUE_VIDOEBOKEH_HEARTS, R.id.feature_vidoebokeh_shape_hearts));
        ALL_BOKEHSHAP_EEFFECTS.put(LightUtil.LIGHT_VIDOEBOKEH_SWIRL, new LightSupport(
                R.string.vidoebokeh_shape_swirl,
                R.drawable.camera_lightspot_rotate,
                LIGHT_VALUE_VIDOEBOKEH_SWIRL, R.id.feature_vidoebokeh_shape_swirl));
        ALL_BOKEHSHAP_EEFFECTS.put(LightUtil.LIGHT_VIDOEBOKEH_DISCS, new LightSupport(
                R.string.vidoebokeh_shape_discs,
                R.drawable.camera_lightspot_scale, LIGHT_VALUE_VIDOEBOKEH_DISCS, R.id.feature_vidoebokeh_shape_discs));
    }

    private LightUtil() {
    }

    /**
     * Looks up the bokeh shape name for a shape code.
     *
     * @param shapeCode the shape code
     * @return name of the shape, or null if none matches
     */
    static String getLightSupportByBokehSupportValue(String shapeCode) {

        // Linear scan in insertion order; because codes are unique in this table, the first match
        // is the only one.
        for (Map.Entry<String, LightSupport> entry : ALL_BOKEHSHAP_EEFFECTS.entrySet()) {
            // The stored code is the receiver of equals, so a null shapeCode matches nothing and
            // yields null instead of throwing; for example, code 7 returns vidoebokeh_swirl.
            if (entry.getValue().getValue().equals(shapeCode)) {
                return entry.getKey();
            }
        }
        // Null when no entry carries the code, for example 4, which exists only among the fair
        // light codes.
        return null;
    }

    /**
     * Looks up the fair light effect name for an effect code.
     *
     * @param shapeCode the effect code
     * @return name of the effect, or null if none matches
     */
    static String getLightSupportByFairSupportValue(String shapeCode) {

        // Same scan over the fair light table: code 4 yields fair_theatre and 16 yields
        // fair_theatre_light, although both show the same title and icon.
        for (Map.Entry<String, LightSupport> entry : ALL_FAIRLIGHT_EFFECTS.entrySet()) {
            if (entry.getValue().getValue().equals(shapeCode)) {
                return entry.getKey();
            }
        }
        // Null for an unknown or null code, including bokeh-only codes such as 17.
        return null;
    }

}
