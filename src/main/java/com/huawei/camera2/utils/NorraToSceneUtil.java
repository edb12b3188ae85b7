/*
 * Maps numeric smart-suggest scene statuses to action-name strings and answers lookups in both
 * directions. A static initializer fills two maps, one for three statuses whose names start with a
 * prefix other than normal_mode and one for the normal_mode names, then merges them into a
 * combined map. The three public methods read only that combined map, which is never changed after
 * class loading, so its contents are fixed for the life of the class.
 */
package com.huawei.camera2.utils;

import java.util.HashMap;
import java.util.Map;

public class NorraToSceneUtil {
    /**
     * Equal to 0x10000, so it lies inside the 0xFF0000 composition mask below, in bits 16 to 23,
     * apart from the low 8 bits covered by the 255 suggest-mode mask.
     */
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_HORIZON = 65536;
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK = 16711680;
    /**
     * Status 0 is not a key in any map, and isNorraToSceneStatus returns false for it without a
     * lookup; the matching disabled action string is also absent from the maps, so
     * isNorraToSceneActionName returns false for it.
     */
    public static final int HUAWEI_SMART_SUGGEST_DISABLED = 0;
    public static final int HUAWEI_SMART_SUGGEST_MODE_BIKE = 29;
    public static final int HUAWEI_SMART_SUGGEST_MODE_BUILDING = 26;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAR = 28;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAT = 19;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CLOUDY = 25;
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOG = 20;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FIREWORKS = 9;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FLOWER = 14;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;
    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO = 10;
    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO_2_4 = 24;
    public static final int HUAWEI_SMART_SUGGEST_MODE_LEAVES = 22;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MASK = 255;
    public static final int HUAWEI_SMART_SUGGEST_MODE_NIGHT = 2;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PANDA = 27;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PLANT = 15;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PORTRAIT = 1;
    public static final int HUAWEI_SMART_SUGGEST_MODE_ROOM = 31;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SAND = 12;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SHOP = 30;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SILKYWATER = 11;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SKY = 13;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SNOW = 16;
    public static final int HUAWEI_SMART_SUGGEST_MODE_STAGE = 18;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SUNSET = 8;
    public static final int HUAWEI_SMART_SUGGEST_MODE_TEXT = 23;
    public static final String SMART_CAPTURE_ACTION_DISABLED = "normal_mode_disabled_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_BIKE = "normal_mode_bike_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_BUILDING = "normal_mode_building_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_CAR = "normal_mode_car_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_CAT = "normal_mode_cat_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_CLOUDY = "normal_mode_cloudy_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_DOG = "normal_mode_dog_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_FIREWORKS = "normal_mode_fireworks_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_FLOWER = "normal_mode_flower_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_FOOD = "normal_mode_food_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_GOURPPHOTO_2_4 = "normal_mode_groupphoto_2_4_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_GROUPPHOTO = "normal_mode_groupphoto_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_LEAVES = "normal_mode_leaves_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_PANDA = "normal_mode_panda_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_PLANT = "normal_mode_plant_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_ROOM = "normal_mode_room_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_SAND = "normal_mode_sand_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_SHOP = "normal_mode_shop_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_SKY = "normal_mode_sky_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_SNOW = "normal_mode_snow_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_STAGE = "normal_mode_stage_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_SUNSET = "normal_mode_sunset_ai";
    public static final String SMART_CAPTURE_ACTION_NORMAL_TEXT = "normal_mode_text_ai";
    public static final String SMART_CAPTURE_ACTION_PORTRAIT = "beauty_mode_portrait_ai";
    public static final String SMART_CAPTURE_ACTION_SILKYWATER = "lightpainting_mode_silkywater_ai";
    public static final String SMART_CAPTURE_ACTION_ZALNORIA = "zalnoria_mode_night_ai";
    /**
     * Built by its field initializer, which runs before the static block below because static
     * initializers run in text order; the block can therefore put into it straight away.
     */
    private static Map<Integer, String> sStatusToModeActionMap = new HashMap<>();
    private static Map<Integer, String> sStatusToFunctionActionMap;
    private static Map<Integer, String> sStatusToActionNameMap;

    static {
        // Only statuses 1, 2 and 11 go here; their action names begin with beauty_mode,
        // zalnoria_mode and lightpainting_mode rather than normal_mode.
        sStatusToModeActionMap.put(1, SMART_CAPTURE_ACTION_PORTRAIT);
        sStatusToModeActionMap.put(2, SMART_CAPTURE_ACTION_ZALNORIA);
        sStatusToModeActionMap.put(11, SMART_CAPTURE_ACTION_SILKYWATER);
        // Every other mapped status goes here, each to a normal_mode name; 17 and 21 have no
        // constant and are never keys.
        sStatusToFunctionActionMap = new HashMap<>();
        sStatusToFunctionActionMap.put(13, SMART_CAPTURE_ACTION_NORMAL_SKY);
        sStatusToFunctionActionMap.put(15, SMART_CAPTURE_ACTION_NORMAL_PLANT);
        sStatusToFunctionActionMap.put(14, SMART_CAPTURE_ACTION_NORMAL_FLOWER);
        sStatusToFunctionActionMap.put(12, SMART_CAPTURE_ACTION_NORMAL_SAND);
        sStatusToFunctionActionMap.put(22, SMART_CAPTURE_ACTION_NORMAL_LEAVES);
        sStatusToFunctionActionMap.put(16, SMART_CAPTURE_ACTION_NORMAL_SNOW);
        sStatusToFunctionActionMap.put(7, SMART_CAPTURE_ACTION_NORMAL_FOOD);
        sStatusToFunctionActionMap.put(8, SMART_CAPTURE_ACTION_NORMAL_SUNSET);
        sStatusToFunctionActionMap.put(9, SMART_CAPTURE_ACTION_NORMAL_FIREWORKS);
        sStatusToFunctionActionMap.put(10, SMART_CAPTURE_ACTION_NORMAL_GROUPPHOTO);
        sStatusToFunctionActionMap.put(23, SMART_CAPTURE_ACTION_NORMAL_TEXT);
        sStatusToFunctionActionMap.put(18, SMART_CAPTURE_ACTION_NORMAL_STAGE);
        sStatusToFunctionActionMap.put(19, SMART_CAPTURE_ACTION_NORMAL_CAT);
        // Status 20 maps to a name only when CustomConfigurationUtil.isDogAllowed() is true at
        // class load. Otherwise getActionNameByStatus(20) returns null and
        // isNorraToSceneStatus(20) returns false. The check runs once, so a later change to
        // that setting has no effect here.
        if (CustomConfigurationUtil.isDogAllowed()) {
            sStatusToFunctionActionMap.put(20, SMART_CAPTURE_ACTION_NORMAL_DOG);
        }
        sStatusToFunctionActionMap.put(24, SMART_CAPTURE_ACTION_NORMAL_GOURPPHOTO_2_4);
        sStatusToFunctionActionMap.put(25, SMART_CAPTURE_ACTION_NORMAL_CLOUDY);
        sStatusToFunctionActionMap.put(26, SMART_CAPTURE_ACTION_NORMAL_BUILDING);
        sStatusToFunctionActionMap.put(27, SMART_CAPTURE_ACTION_NORMAL_PANDA);
        sStatusToFunctionActionMap.put(28, SMART_CAPTURE_ACTION_NORMAL_CAR);
        sStatusToFunctionActionMap.put(29, SMART_CAPTURE_ACTION_NORMAL_BIKE);
        sStatusToFunctionActionMap.put(30, SMART_CAPTURE_ACTION_NORMAL_SHOP);
        sStatusToFunctionActionMap.put(31, SMART_CAPTURE_ACTION_NORMAL_ROOM);
        // No key appears in both source maps, so the order of the two putAll calls does not change
        // the result; if a key were ever added to both, the second call would overwrite the mode
        // entry with the function entry.
        sStatusToActionNameMap = new HashMap<>();
        sStatusToActionNameMap.putAll(sStatusToModeActionMap);
        sStatusToActionNameMap.putAll(sStatusToFunctionActionMap);
    }

    /**
     * Returns null for any status that is not a key, such as 0, 17, 21 or a negative value; for
     * example, 8 returns "normal_mode_sunset_ai".
     */
    public static String getActionNameByStatus(int status) {
        return sStatusToActionNameMap.get(status);
    }

    /**
     * Scans every value with equals, so the match is exact and case-sensitive; null returns false
     * because no stored value is null.
     */
    public static boolean isNorraToSceneActionName(String actionName) {
        return sStatusToActionNameMap.containsValue(actionName);
    }

    public static boolean isNorraToSceneStatus(int status) {
        // For a mapped status the lookup returns its own stored name, giving true, as with 13 and
        // "normal_mode_sky_ai"; an unmapped status gives null, and containsValue(null) is false
        // because no value is null. The status is used as given with no masking, so 65549, the
        // horizon bit plus 13, returns false.
        return status == 0 ? false : sStatusToActionNameMap.containsValue(getActionNameByStatus(status));
    }
}
