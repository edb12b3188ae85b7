/*
 * Holds the string values that camera features exchange, such as flash, toggle, slow-motion,
 * super-resolution, vlog and save/restore values, plus lookup tables built on demand. Each getter
 * fills its own static LinkedHashMap on first use when that map is empty, and afterwards returns
 * the same shared instance. Every caller therefore sees one table and any change made through it.
 * The class has only static members and cannot be instantiated.
 */
package com.huawei.camera2.api.plugin.function;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureValue {

    /**
     * Interval keys: each string is the decimal form of the integer it maps to in
     * getIntervalValueMap, e.g. INTERVAL_90X "90" maps to 90.
     */
    public static final String INTERVAL_15X = "15";
    public static final String INTERVAL_30X = "30";
    public static final String INTERVAL_60X = "60";
    public static final String INTERVAL_90X = "90";
    public static final String INTERVAL_120X = "120";
    public static final String INTERVAL_150X = "150";
    public static final String INTERVAL_240X = "240";
    public static final String INTERVAL_300X = "300";
    public static final String INTERVAL_450X = "450";
    public static final String INTERVAL_600X = "600";
    public static final String INTERVAL_750X = "750";
    public static final String INTERVAL_900X = "900";
    public static final String INTERVAL_1800X = "1800";

    public static final String VALUE_MANUAL = "manual";

    public static final String FLASH_TORCH = "torch";
    public static final String FLASH_OFF = "off";
    public static final String FLASH_AUTO = "auto";
    public static final String FLASH_ON = "on";
    public static final String FLASH_MODELING = "modeling";
    public static final String FLASH_ULTRAVIOLET = "ultraviolet";

    /**
     * VALUE_OFF and VALUE_ON hold the same strings as FLASH_OFF and FLASH_ON, so a string
     * comparison cannot tell which constant produced a value.
     */
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON = "on";
    public static final String VALUE_5 = "five";
    public static final String VALUE_10 = "ten";
    public static final String VALUE_15 = "fifteen";
    /**
     * Upper-case, matching the literal "AUTO" key put first in the interval, shutter, ISO and
     * focus maps.
     */
    public static final String TOGGLE_BUTTON_VALUE_AUTO = "AUTO";
    // slow motion fps
    public static final String SLOW_MOTION_1080P_120FPS = "1920x1080_120";
    public static final String SLOW_MOTION_1080P_240FPS = "1920x1080_240";
    public static final String SLOW_MOTION_720P_120FPS = "1280x720_120";
    public static final String SLOW_MOTION_720P_240FPS = "1280x720_240";
    public static final String SLOW_MOTION_720P_960FPS = "1280x720_960";
    public static final String SLOW_MOTION_720P_1920FPS = "1280x720_1920";
    public static final String SLOW_MOTION_720P_7680FPS = "1280x720_7680";
    public static final String SLOW_MOTION_720P_480FPS = "1280x720_480";
    //super res
    public static final String ULTRA_NORMAL = "normal_hd";
    public static final String ULTRA_AI = "ai_hd";
    // vlog
    public static final String VLOG_ITEM_BACK = "back";
    public static final String VLOG_ITEM_FRONT = "front";
    public static final String VLOG_ITEM_PIP = "pip";
    public static final String VLOG_ITEM_BACK_BACK = "backback";
    public static final String VLOG_ITEM_FRONT_FRONT = "frontfront";
    public static final String VLOG_ITEM_PIP_FRONT = "pipfront";
    public static final String VLOG_ITEM_PIP_BACK = "pipback";
    public static final String VLOG_ITEM_FRONT_BACK = "frontBack";
    //exhibition_mode
    public static final String VLOG_EXHIBITION_MODE = "exhibition_mode";
    public static final String VLOG_AI_COLOR = "vlog_ai_color";
    public static final String VLOG_PORTRAIT_FOCUS_TRACKING = "portrait_focus_tracking";

    public static final String VLOG_PORTRAIT_BLUR = "vlog_portrait_blur";

    public static final String SAVE_RESTORE_DEFAULT = "SR_default";
    public static final String SAVE_RESTORE_CURRENT = "SR_current";
    public static final String SAVE_RESTORE_INVALID = "SR_invalid";
    public static final String SAVE_RESTORE_VALID = "SR_valid";
    public static final String SAVE_RESTORE_PARTIAL = "SR_partial";

    /**
     * These are initial capacities only, and LinkedHashMap grows past them, e.g. the interval map
     * takes 14 entries from a capacity of 6.
     */
    private static final int DEFAULT_SHUTTER_MAP_SIZE = 15;
    private static final int DEFAULT_ISO_MAP_SIZE = 5;
    private static final int DEAFAULT_INTERVAL_MAP_SIZE = 6;
    private static final int DEFAULT_KEEP_TIME_MAP_SIZE = 5;

    /**
     * LinkedHashMap keeps insertion order, so iterating a table yields "AUTO" first and then the
     * entries in the order they were put.
     */
    private static final Map<String, Byte> SHUTTER_VALUE_MAP = new LinkedHashMap<>(DEFAULT_SHUTTER_MAP_SIZE);
    private static final Map<String, Byte> ISO_VALUE_MAP = new LinkedHashMap<>(DEFAULT_ISO_MAP_SIZE);
    private static final Map<String, Integer> INTERVAL_VALUE_MAP = new LinkedHashMap<>(DEAFAULT_INTERVAL_MAP_SIZE);
    private static final Map<String, Integer> KEEP_TIME_VALUE_MAP = new LinkedHashMap<>(DEFAULT_KEEP_TIME_MAP_SIZE);
    private static final Map<String, Integer> FOCUS_VALUE_MAP = new LinkedHashMap<>();

    private FeatureValue() {
    }

    /**
     * Maps each interval key to its integer, with "AUTO" at 0. The size check fills the map once
     * while it is non-empty; if a caller clears the returned map, the next call refills it.
     */
    public static Map<String, Integer> getIntervalValueMap() {
        if (INTERVAL_VALUE_MAP.size() == 0) {
            INTERVAL_VALUE_MAP.put("AUTO", 0);
            INTERVAL_VALUE_MAP.put(INTERVAL_15X, 15);
            INTERVAL_VALUE_MAP.put(INTERVAL_30X, 30);
            INTERVAL_VALUE_MAP.put(INTERVAL_60X, 60);
            INTERVAL_VALUE_MAP.put(INTERVAL_90X, 90);
            INTERVAL_VALUE_MAP.put(INTERVAL_120X, 120);
            INTERVAL_VALUE_MAP.put(INTERVAL_150X, 150);
            INTERVAL_VALUE_MAP.put(INTERVAL_240X, 240);
            INTERVAL_VALUE_MAP.put(INTERVAL_300X, 300);
            INTERVAL_VALUE_MAP.put(INTERVAL_450X, 450);
            INTERVAL_VALUE_MAP.put(INTERVAL_600X, 600);
            INTERVAL_VALUE_MAP.put(INTERVAL_750X, 750);
            INTERVAL_VALUE_MAP.put(INTERVAL_900X, 900);
            INTERVAL_VALUE_MAP.put(INTERVAL_1800X, 1800);
        }
        return INTERVAL_VALUE_MAP;
    }

    public static Map<String, Integer> getKeepTimeValueMap() {
        if (KEEP_TIME_VALUE_MAP.size() == 0) {
            // The first key is a single escaped character mapped to 0, and every other key is the
            // decimal text of its value.
            KEEP_TIME_VALUE_MAP.put("\u221e", 0);
            KEEP_TIME_VALUE_MAP.put("5", 5);
            KEEP_TIME_VALUE_MAP.put("8", 8);
            KEEP_TIME_VALUE_MAP.put("10", 10);
            KEEP_TIME_VALUE_MAP.put("20", 20);
            KEEP_TIME_VALUE_MAP.put("30", 30);
            KEEP_TIME_VALUE_MAP.put("40", 40);
            KEEP_TIME_VALUE_MAP.put("50", 50);
            KEEP_TIME_VALUE_MAP.put("60", 60);
            KEEP_TIME_VALUE_MAP.put("120", 120);
            KEEP_TIME_VALUE_MAP.put("180", 180);
            KEEP_TIME_VALUE_MAP.put("240", 240);
            KEEP_TIME_VALUE_MAP.put("300", 300);
        }
        return KEEP_TIME_VALUE_MAP;
    }

    /**
     * Maps shutter labels to byte codes using the same fill-once check. A label not in the table
     * gives null from get, and unboxing that null to a byte would throw.
     */
    public static Map<String, Byte> getShutterValueMap() {
        if (SHUTTER_VALUE_MAP.size() == 0) {
            SHUTTER_VALUE_MAP.put("AUTO", (byte) 0x00);
            SHUTTER_VALUE_MAP.put("1/4", (byte) 0x0E);
            SHUTTER_VALUE_MAP.put("1/2", (byte) 0x0F);
            SHUTTER_VALUE_MAP.put("1", (byte) 0x10);
            SHUTTER_VALUE_MAP.put("2", (byte) 0x11);
            SHUTTER_VALUE_MAP.put("4", (byte) 0x12);
            SHUTTER_VALUE_MAP.put("8", (byte) 0x13);
            SHUTTER_VALUE_MAP.put("12", (byte) 0x14);
            SHUTTER_VALUE_MAP.put("16", (byte) 0x15);
            SHUTTER_VALUE_MAP.put("20", (byte) 0x16);
            SHUTTER_VALUE_MAP.put("24", (byte) 0x17);
            SHUTTER_VALUE_MAP.put("28", (byte) 0x18);
            SHUTTER_VALUE_MAP.put("32", (byte) 0x19);
        }
        return SHUTTER_VALUE_MAP;
    }

    /**
     * Only "AUTO" and five ISO labels are present, so any other label looks up null.
     */
    public static Map<String, Byte> getIsoValueMap() {
        if (ISO_VALUE_MAP.size() == 0) {
            ISO_VALUE_MAP.put("AUTO", (byte) 0x00);
            ISO_VALUE_MAP.put("100", (byte) 0x02);
            ISO_VALUE_MAP.put("200", (byte) 0x03);
            ISO_VALUE_MAP.put("400", (byte) 0x04);
            ISO_VALUE_MAP.put("800", (byte) 0x05);
            ISO_VALUE_MAP.put("1600", (byte) 0x07);
        }
        return ISO_VALUE_MAP;
    }

    /**
     * maxDistance and step count only on the call that fills the map, and later calls return the
     * cached table whatever they pass. Step must be positive for the loop to end. E.g. maxDistance
     * 10, step 4 gives "AUTO", "0", "4" and "8", each mapped to its own number; "AUTO" and "0"
     * both map to 0.
     */
    public static Map<String, Integer> getFocusValueMap(int maxDistance, int step) {
        if (FOCUS_VALUE_MAP.size() == 0) {
            FOCUS_VALUE_MAP.put("AUTO", 0);
            // The bound is inclusive, so maxDistance itself is added when it is a multiple of
            // step, e.g. 12 with step 4 adds "12".
            for (int index = 0; index <= maxDistance; index += step) {
                FOCUS_VALUE_MAP.put(String.valueOf(index), index);
            }
        }
        return FOCUS_VALUE_MAP;
    }
}
