/*
 * Holds the fixed table of the four portrait effects, keyed by their string value. Each entry
 * carries a title resource, the value, an icon resource and the filter name sent with captures.
 * parseEffectIndex turns a key back into a byte.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.utils.Log;

import java.util.LinkedHashMap;

public final class PortraitEffectTable {
    /**
     * Insertion order is kept, and buildScrollBarItems relies on it for display order. The map is
     * a raw type, so callers cast entries to PortraitEffectItem.
     */
    static final LinkedHashMap effectMap = new LinkedHashMap(30);
    private static final String TAG = PortraitEffectTable.class.getSimpleName();
    private static final Byte INVALID_INDEX = (byte) -1;

    static {
        effectMap.put("-1", new PortraitEffectItem(2131886993, "-1", 2131230961, "natural"));
        effectMap.put("0", new PortraitEffectItem(2131886994, "0", 2131230960, "delicate"));
        effectMap.put("1", new PortraitEffectItem(2131886992, "1", 2131230962, "stylish"));
        effectMap.put("2", new PortraitEffectItem(2131886990, "2", 2131230959, "custom"));
    }

    /**
     * Returns -1 (the same number as the "-1" key) for null or unparsable input. For example, "2"
     * gives 2, while "abc" or "200" (out of byte range) log an error and give -1.
     */
    public static byte parseEffectIndex(String portraitIndex) {
        byte index = INVALID_INDEX;
        if (portraitIndex == null) {
            return index;
        }
        try {
            index = Byte.parseByte(portraitIndex);
        } catch (NumberFormatException e) {
            Log.error(TAG, "getPortraitEffectIndex error: " + e.getMessage());
        }
        return index;
    }
}
