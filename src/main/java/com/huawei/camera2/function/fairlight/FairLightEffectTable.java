/*
 * Holds two insertion-ordered maps from effect name to BokehLevelItem, one for fair light effects
 * and one for video bokeh effects, both filled once in the static initializer. Reverse lookups
 * find an effect name from an item's value string. Each lookup scans only its own map, so callers
 * must pick the table that matches the effect family.
 */
package com.huawei.camera2.function.fairlight;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static tables of the fair light effects and the video bokeh effects, keyed by effect name.
 */
public final class FairLightEffectTable {
    /**
     * LinkedHashMap keeps insertion order, which fixes the scan order of the reverse lookups. A
     * capacity of 30 exceeds the ten and five entries, so neither map resizes.
     */
    static final LinkedHashMap<String, BokehLevelItem> fairEffects = new LinkedHashMap<>(30);
    static final LinkedHashMap<String, BokehLevelItem> videoBokehEffects = new LinkedHashMap<>(30);

    static {
        fairEffects.put("fair_soft_light", new BokehLevelItem(2131886858, 2131230948, 2131362288, "1"));
        fairEffects.put("fair_butterfly", new BokehLevelItem(2131886841, 2131230943, 2131362278, "2"));
        fairEffects.put("fair_split", new BokehLevelItem(2131886859, 2131230949, 2131362289, "3"));
        fairEffects.put("fair_theatre", new BokehLevelItem(2131886860, 2131230951, 2131362291, "4"));
        fairEffects.put("fair_classic", new BokehLevelItem(2131886842, 2131230944, 2131362279, "5"));
        fairEffects.put("fair_stained_glass", new BokehLevelItem(2131886856, 2131230945, 2131362290, "8"));
        fairEffects.put("fair_pop", new BokehLevelItem(2131886854, 2131230947, 2131362287, "9"));
        fairEffects.put("fair_folding_blinds", new BokehLevelItem(2131886848, 2131230952, 2131362280, "10"));
        fairEffects.put("fair_photo_booth", new BokehLevelItem(2131886853, 2131230950, 2131362286, "15"));
        fairEffects.put("fair_theatre_light", new BokehLevelItem(2131886860, 2131230951, 2131362292, "16"));

        // Video Bokeh
        videoBokehEffects.put("videobokeh_super", new BokehLevelItem(2131888252, 2131230958, 2131362446, "17"));
        // Keys are matched exactly, so lookups by name must use these spellings, including the
        // vidoebokeh_ prefix.
        videoBokehEffects.put("vidoebokeh_circles", new BokehLevelItem(2131888242, 2131230953, 2131362438, "2"));
        videoBokehEffects.put("vidoebokeh_hearts", new BokehLevelItem(2131888246, 2131230954, 2131362442, "5"));
        videoBokehEffects.put("vidoebokeh_swirl", new BokehLevelItem(2131888253, 2131230955, 2131362447, "7"));
        videoBokehEffects.put("vidoebokeh_discs", new BokehLevelItem(2131888244, 2131230956, 2131362440, "15"));
    }

    /**
     * Linear scan in insertion order. Returns the key of the first entry whose item getValue()
     * equals value, or null once the iterator runs out without a match.
     */
    static String getVideoBokehKey(String value) {
        Iterator localObject = videoBokehEffects.entrySet().iterator();

        Map.Entry localEntry;
        do {
            if (!localObject.hasNext()) {
                return null;
            }

            localEntry = (Map.Entry) localObject.next();
        } while (!((BokehLevelItem) localEntry.getValue()).getValue().equals(value));

        return (String) localEntry.getKey();
    }

    /**
     * Same scan over the fair light map. If two items shared a value, the earliest inserted key
     * would win.
     */
    static String getFairKey(String value) {
        Iterator localObject = fairEffects.entrySet().iterator();

        Map.Entry localEntry;
        do {
            if (!localObject.hasNext()) {
                return null;
            }

            localEntry = (Map.Entry) localObject.next();
        } while (!((BokehLevelItem) localEntry.getValue()).getValue().equals(value));

        return (String) localEntry.getKey();
    }
}
