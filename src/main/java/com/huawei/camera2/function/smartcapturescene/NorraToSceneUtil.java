/*
 * Maps integer scene codes to the drawable and string resource ids for a detected scene, plus a
 * few per-scene extras. A static initializer fills three lookup tables once, when the class is
 * first initialized. sDataMap holds a three-element id array per scene, sameSceneDatas holds an
 * alternate title id for two scenes, and sNeedChangemodeMap holds a key string for one scene.
 * Whether the cat and dog codes get entries depends on a taboo-icon bit mask read from the custom
 * configuration at that moment. After that, the public static methods only read the tables, and
 * isNorraToSceneStatus tells a caller whether getResources will return an array rather than null.
 */
package com.huawei.camera2.function.smartcapturescene;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The scene codes below are sparse and are not declared in numeric order. Every lookup goes
 * through the maps by value, so declaration order has no effect on any result.
 */
public class NorraToSceneUtil {
    /**
     * Zero means no scene. isNorraToSceneStatus rejects it before any table lookup.
     */
    public static final int HUAWEI_SMART_SUGGEST_DISABLED = 0;

    /**
     * Shares the PORTRAITS array with code 114, so getResources returns the same array object for
     * both codes.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_PORTRAIT = 1;

    /**
     * The only code with an entry in sNeedChangemodeMap, so getExitModeString is non-null and
     * isNeedChangeModeSceneStatus is true only for 2.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_NIGHT = 2;

    public static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SUNSET = 8;

    public static final int HUAWEI_SMART_SUGGEST_MODE_FIREWORKS = 9;

    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO = 10;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SILKYWATER = 11;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SAND = 12;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SKY = 13;

    /**
     * One of the two codes, with 15, that also has an alternate title in sameSceneDatas.
     * getSameSceneTitleResources(14) gives smart_assistant_tip_title_flowers instead of -1.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_FLOWER = 14;

    /**
     * The other code with an alternate title: getSameSceneTitleResources(15) gives
     * smart_assistant_tip_title_plants.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_PLANT = 15;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SNOW = 16;

    public static final int HUAWEI_SMART_SUGGEST_MODE_STAGE = 18;

    /**
     * Has a table entry only when bit value 2 of the taboo-icon configuration was clear at class
     * initialization.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAT = 19;

    /**
     * Has a table entry only when bit value 1 of the taboo-icon configuration was clear at class
     * initialization.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOG = 20;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LEAVES = 22;

    public static final int HUAWEI_SMART_SUGGEST_MODE_TEXT = 23;

    /**
     * Its array GROUPPHOTO_2_4S holds the same three ids as GROUPPHOTOS for code 10, but as a
     * separate array object, so codes 10 and 24 show identical content.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO_2_4 = 24;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CLOUDY = 25;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BUILDING = 26;

    public static final int HUAWEI_SMART_SUGGEST_MODE_PANDA = 27;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CAR = 28;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BIKE = 29;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SHOP = 30;

    public static final int HUAWEI_SMART_SUGGEST_MODE_ROOM = 31;

    public static final int HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN = 32;

    /**
     * From here the constants run downward in value, from 82 to 34 and later from 114 to 83.
     * Values skipped in those runs, such as 46 or 52, have no constant and no table entry, so
     * getResources(46) returns null and isNorraToSceneStatus(46) returns false.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_WATERSIDE = 44;

    public static final int HUAWEI_SMART_SUGGEST_MODE_GIRAFFE = 82;

    public static final int HUAWEI_SMART_SUGGEST_MODE_TORTOISE = 81;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LEOPARD = 80;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CAMEL = 79;

    public static final int HUAWEI_SMART_SUGGEST_MODE_RABBIT = 77;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BOWLINGALLEY = 76;

    public static final int HUAWEI_SMART_SUGGEST_MODE_INDOORBASKETBALLCOURT = 75;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BILLIARDROOM = 74;

    public static final int HUAWEI_SMART_SUGGEST_MODE_WATERSURFACE = 73;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BAR = 72;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CLASSROOM = 71;

    public static final int HUAWEI_SMART_SUGGEST_MODE_OFFICE = 70;

    public static final int HUAWEI_SMART_SUGGEST_MODE_MEETINGROOM = 69;

    public static final int HUAWEI_SMART_SUGGEST_MODE_KEYBOARD = 68;

    /**
     * Its array MAPS holds the same ids as TEXTS for code 23, so the map and text scenes show the
     * same drawable and strings.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_MAP = 67;

    public static final int HUAWEI_SMART_SUGGEST_MODE_ELEPHANT = 62;

    public static final int HUAWEI_SMART_SUGGEST_MODE_TIGER = 60;

    public static final int HUAWEI_SMART_SUGGEST_MODE_RESTAURANT = 59;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SUPERMARKET = 58;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LIBRARY = 57;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SWIMMINGPOOL = 55;

    public static final int HUAWEI_SMART_SUGGEST_MODE_PINGPONGCOURT = 54;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BADMINTONCOURT = 53;

    public static final int HUAWEI_SMART_SUGGEST_MODE_TENNISCOURT = 51;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BASEBALLCOURT = 50;

    public static final int HUAWEI_SMART_SUGGEST_MODE_FOOTBALLCOURT = 49;

    public static final int HUAWEI_SMART_SUGGEST_MODE_EUROPEANBUILDINGS = 48;

    public static final int HUAWEI_SMART_SUGGEST_MODE_ISLAMBUILDINGS = 47;

    public static final int HUAWEI_SMART_SUGGEST_MODE_OVERLOOK = 45;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BRIDGE = 43;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SKYSCRAPER = 42;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LIVINGROOM = 41;

    public static final int HUAWEI_SMART_SUGGEST_MODE_DININGROOM = 40;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BEDROOM = 39;

    public static final int HUAWEI_SMART_SUGGEST_MODE_KITCHEN = 38;

    public static final int HUAWEI_SMART_SUGGEST_MODE_WASHROOM = 37;

    public static final int HUAWEI_SMART_SUGGEST_MODE_PLAYGROUND = 34;

    /**
     * Reuses PORTRAITS instead of having its own array. getResources(114) and getResources(1)
     * therefore return one shared array object.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_BACKGROUNDPERSON = 114;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CHESS = 107;

    public static final int HUAWEI_SMART_SUGGEST_MODE_GO = 106;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LIONDANCE = 105;

    public static final int HUAWEI_SMART_SUGGEST_MODE_DRAGONDANCE = 104;

    public static final int HUAWEI_SMART_SUGGEST_MODE_XICHARACTER = 103;

    public static final int HUAWEI_SMART_SUGGEST_MODE_FUCHARACTER = 102;

    public static final int HUAWEI_SMART_SUGGEST_MODE_REDENVELOPE = 101;

    public static final int HUAWEI_SMART_SUGGEST_MODE_CAMERA = 100;

    public static final int HUAWEI_SMART_SUGGEST_MODE_HIGHHEELS = 97;

    public static final int HUAWEI_SMART_SUGGEST_MODE_WATCH = 96;

    public static final int HUAWEI_SMART_SUGGEST_MODE_GLASSES = 95;

    public static final int HUAWEI_SMART_SUGGEST_MODE_SHIP = 94;

    public static final int HUAWEI_SMART_SUGGEST_MODE_TRAIN = 93;

    public static final int HUAWEI_SMART_SUGGEST_MODE_AIRCRAFT = 92;

    public static final int HUAWEI_SMART_SUGGEST_MODE_HELICOPTER = 91;

    public static final int HUAWEI_SMART_SUGGEST_MODE_MOTORCYCLE = 90;

    public static final int HUAWEI_SMART_SUGGEST_MODE_DRAGONFLY = 89;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LADYBUG = 88;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BEE = 87;

    public static final int HUAWEI_SMART_SUGGEST_MODE_BUTTERFLY = 86;

    public static final int HUAWEI_SMART_SUGGEST_MODE_LION = 85;

    public static final int HUAWEI_SMART_SUGGEST_MODE_KANGAROO = 84;

    public static final int HUAWEI_SMART_SUGGEST_MODE_DEER = 83;

    /**
     * No table here uses this code, so getResources returns null for it and
     * isNorraToSceneStatus returns false.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_MASK = 255;

    /**
     * Declared after MASK and outside value order, but it still has a table entry, TEDDYBEARS, so
     * isNorraToSceneStatus(110) is true.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_TEDDYBEAR = 110;

    /**
     * Returned by getSameSceneTitleResources for any code without an alternate title. A caller
     * must compare the result against -1 before using it as a resource id.
     */
    private static final int DEFAULT_ID = -1;

    /**
     * Every scene array here has the same layout: a drawable id at index 0 and string ids at
     * indices 1 and 2. Each array has exactly three elements, so indices 0 to 2 are valid for any
     * non-null result of getResources.
     */
    private static final int[] PORTRAITS = new int[]{
            R.drawable.ic_ai_scene_mode_portrait,
            R.string.scene_tips_portrait,
            R.string.ai_smart_capture_portrait_tip};

    private static final int[] NIGHTS = new int[]{
            R.drawable.ic_ai_scene_mode_night,
            R.string.capture_mode_night,
            R.string.ai_smart_capture_night_tip};

    private static final int[] FOODS = new int[]{
            R.drawable.ic_ai_scene_mode_food,
            R.string.smart_assistant_tip_title_food,
            R.string.smart_assistant_tip_message_food2};

    private static final int[] SUNSETS = new int[]{
            R.drawable.ic_ai_scene_mode_sunset,
            R.string.smart_assistant_tip_title_sunset,
            R.string.smart_assistant_tip_message_sunset2};

    private static final int[] FIREWORKS = new int[]{
            R.drawable.ic_ai_scene_mode_firework,
            R.string.smart_assistant_tip_title_fireworks_effect,
            R.string.smart_assistant_tip_message_fireworks_effect2};

    private static final int[] GROUPPHOTOS = new int[]{
            R.drawable.ic_ai_scene_mode_group_photo,
            R.string.smart_assistant_tip_title_group_photo,
            R.string.smart_assistant_tip_message_group_photo2};

    /**
     * Index 2 is ai_smart_capture_greenery_tip. SANDS, SKYS, FLOWERS, PLANTS, SNOWS, WATERSIDES,
     * MOUNTAINS and WATERSURFACES use the same id, so editing that one string changes the message
     * for all of these scenes.
     */
    private static final int[] SILKYWATERS = new int[]{
            R.drawable.ic_ai_scene_mode_waterfall,
            R.string.smart_assistant_tip_title_waterfall_effect,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] SANDS = new int[]{
            R.drawable.ic_ai_scene_mode_sand,
            R.string.smart_assistant_tip_title_sand,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] SKYS = new int[]{
            R.drawable.ic_ai_scene_mode_sky,
            R.string.smart_assistant_tip_title_sky,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] FLOWERS = new int[]{
            R.drawable.ic_ai_scene_mode_flower,
            R.string.scene_tips_flower,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] PLANTS = new int[]{
            R.drawable.ic_ai_scene_mode_plant,
            R.string.scene_tips_plant,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] SNOWS = new int[]{
            R.drawable.ic_ai_scene_mode_snow,
            R.string.scene_tips_snow,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] STAGES = new int[]{
            R.drawable.ic_ai_scene_mode_stage,
            R.string.smart_assistant_tip_title_stage,
            R.string.smart_assistant_tip_message_stage2};

    private static final int[] CATS = new int[]{
            R.drawable.ic_ai_scene_mode_cat,
            R.string.scene_tips_cat,
            R.string.smart_assistant_tip_message_cat2};

    /**
     * Index 2 reuses the message id from CATS, so the dog and cat scenes differ only in drawable
     * and title.
     */
    private static final int[] DOGS = new int[]{
            R.drawable.ic_ai_scene_mode_dog,
            R.string.scene_tips_dog,
            R.string.smart_assistant_tip_message_cat2};

    private static final int[] LEAVES = new int[]{
            R.drawable.ic_ai_scene_mode_leaf,
            R.string.smart_assistant_tip_title_leaves2,
            R.string.ai_smart_capture_leaves_tip};

    private static final int[] TEXTS = new int[]{
            R.drawable.ic_ai_scene_mode_text_ad,
            R.string.smart_assistant_tip_title_text,
            R.string.smart_assistant_tip_message_text2};

    private static final int[] GROUPPHOTO_2_4S = new int[]{
            R.drawable.ic_ai_scene_mode_group_photo,
            R.string.smart_assistant_tip_title_group_photo,
            R.string.smart_assistant_tip_message_group_photo2};

    private static final int[] CLOUDYS = new int[]{
            R.drawable.ic_ai_scene_mode_clouded,
            R.string.smart_tip_title_cloudy,
            R.string.ai_smart_capture_cloudy_tip};

    private static final int[] BUILDINGS = new int[]{
            R.drawable.ic_ai_scene_mode_traditionalbuilding,
            R.string.smart_tip_title_ancient_building,
            R.string.ai_smart_capture_ancient_building_tip};

    private static final int[] PANDAS = new int[]{
            R.drawable.ic_ai_scene_mode_panda,
            R.string.smart_tip_title_panda,
            R.string.ai_smart_capture_panda_tip};

    private static final int[] CARS = new int[]{
            R.drawable.ic_ai_scene_mode_auto,
            R.string.smart_tip_title_car,
            R.string.ai_smart_capture_car_tip};

    private static final int[] BIKES = new int[]{
            R.drawable.ic_ai_scene_mode_bycicle,
            R.string.smart_tip_title_bicycle,
            R.string.ai_smart_capture_bicycle_tip};

    private static final int[] SHOPS = new int[]{
            R.drawable.ic_ai_scene_mode_shop,
            R.string.scene_tips_shop,
            R.string.ai_smart_capture_shop_tip};

    /**
     * ic_ai_camera_indoor at index 0 is shared with the washroom, kitchen, bedroom, dining room,
     * living room, restaurant, meeting room, office and classroom arrays.
     */
    private static final int[] ROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.scene_tips_room,
            R.string.ai_smart_capture_room_tip};

    /**
     * Many arrays from here on pair their own drawable with the shared
     * smart_capture2_scene_ai_photography title and smart_capture2_content_ai_photography message.
     * Those scenes differ only in the drawable at index 0.
     */
    private static final int[] PLAYGROUNDS = new int[]{
            R.drawable.ic_ai_camera_hobbyhorse,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] WASHROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] KITCHENS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BEDROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] DININGROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LIVINGROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    /**
     * The SKYSCRAPERS, BRIDGES, ISLAMBUILDINGS and EUROPEANBUILDINGS arrays all use the building
     * title and content strings. Only SKYSCRAPERS and BRIDGES have a drawable of their own; the
     * other two share ic_ai_camera_buildings with OVERLOOKS.
     */
    private static final int[] SKYSCRAPERS = new int[]{
            R.drawable.ic_ai_camera_tower,
            R.string.smart_capture2_scene_building,
            R.string.smart_capture2_content_building};

    private static final int[] BRIDGES = new int[]{
            R.drawable.ic_ai_camera_bridge,
            R.string.smart_capture2_scene_building,
            R.string.smart_capture2_content_building};

    /**
     * WATERSIDES and WATERSURFACES share the lakeside drawable but have different titles at index
     * 1.
     */
    private static final int[] WATERSIDES = new int[]{
            R.drawable.ic_ai_camera_lakeside_water,
            R.string.smart_capture2_scene_lake,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] MOUNTAINS = new int[]{
            R.drawable.ic_ai_camera_mountain,
            R.string.smart_capture2_scene_mountain,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] OVERLOOKS = new int[]{
            R.drawable.ic_ai_camera_buildings,
            R.string.smart_capture2_scene_city_overlooking,
            R.string.smart_capture2_content_city_overlooking};

    private static final int[] ISLAMBUILDINGS = new int[]{
            R.drawable.ic_ai_camera_buildings,
            R.string.smart_capture2_scene_building,
            R.string.smart_capture2_content_building};

    private static final int[] EUROPEANBUILDINGS = new int[]{
            R.drawable.ic_ai_camera_buildings,
            R.string.smart_capture2_scene_building,
            R.string.smart_capture2_content_building};

    private static final int[] FOOTBALLCOURTS = new int[]{
            R.drawable.ic_ai_camera_football,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BASEBALLCOURTS = new int[]{
            R.drawable.ic_ai_camera_baseball,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] TENNISCOURTS = new int[]{
            R.drawable.ic_ai_camera_tennis,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BADMINTONCOURTS = new int[]{
            R.drawable.ic_ai_camera_badminton,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] PINGPONGCOURTS = new int[]{
            R.drawable.ic_ai_camera_pingpong,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] SWIMMINGPOOLS = new int[]{
            R.drawable.ic_ai_camera_swimming,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LIBRARYS = new int[]{
            R.drawable.ic_ai_camera_liberary,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    /**
     * Has a title of its own at index 1 but keeps the shared content string at index 2, as
     * RESTAURANTS and BARS also do.
     */
    private static final int[] SUPERMARKETS = new int[]{
            R.drawable.ic_ai_camera_market,
            R.string.smart_capture2_scene_supermarket,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] RESTAURANTS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_restaurant,
            R.string.smart_capture2_content_ai_photography};

    /**
     * TIGERS and LEOPARDS hold identical ids: the shared tiger_leopard drawable plus the shared
     * title and message strings.
     */
    private static final int[] TIGERS = new int[]{
            R.drawable.ic_ai_camera_tiger_leopard,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] ELEPHANTS = new int[]{
            R.drawable.ic_ai_camera_elephant,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] MAPS = new int[]{
            R.drawable.ic_ai_scene_mode_text_ad,
            R.string.smart_assistant_tip_title_text,
            R.string.smart_assistant_tip_message_text2};

    private static final int[] KEYBOARDS = new int[]{
            R.drawable.ic_ai_camera_keyboard,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] MEETINGROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] OFFICES = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] CLASSROOMS = new int[]{
            R.drawable.ic_ai_camera_indoor,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BARS = new int[]{
            R.drawable.ic_ai_camera_bar,
            R.string.smart_capture2_scene_bar,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] WATERSURFACES = new int[]{
            R.drawable.ic_ai_camera_lakeside_water,
            R.string.smart_capture2_scene_water_surface,
            R.string.ai_smart_capture_greenery_tip};

    private static final int[] BILLIARDROOMS = new int[]{
            R.drawable.ic_ai_camera_billiards,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] INDOORBASKETBALLCOURTS = new int[]{
            R.drawable.ic_ai_camera_basketball,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BOWLINGALLEYS = new int[]{
            R.drawable.ic_ai_camera_bowling,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] RABBITS = new int[]{
            R.drawable.ic_ai_camera_rabbit,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] CAMELS = new int[]{
            R.drawable.ic_ai_camera_camel,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LEOPARDS = new int[]{
            R.drawable.ic_ai_camera_tiger_leopard,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] TORTOISES = new int[]{
            R.drawable.ic_ai_camera_tortoise,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] GIRAFFES = new int[]{
            R.drawable.ic_ai_camera_giraffe,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] DEERS = new int[]{
            R.drawable.ic_ai_camera_deer,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] KANGAROOS = new int[]{
            R.drawable.ic_ai_camera_kangaroo,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LIONS = new int[]{
            R.drawable.ic_ai_camera_lion,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BUTTERFLYS = new int[]{
            R.drawable.ic_ai_camera_butterfly,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] BEES = new int[]{
            R.drawable.ic_ai_camera_bee,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LADYBUGS = new int[]{
            R.drawable.ic_ai_camera_ladybird,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] DRAGONFLYS = new int[]{
            R.drawable.ic_ai_camera_dragonfly,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] MOTORCYCLES = new int[]{
            R.drawable.ic_ai_camera_electric_vehicle,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] HELICOPTERS = new int[]{
            R.drawable.ic_ai_camera_helicopter,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] AIRCRAFTS = new int[]{
            R.drawable.ic_ai_camera_plane,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] TRAINS = new int[]{
            R.drawable.ic_ai_camera_train,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] SHIPS = new int[]{
            R.drawable.ic_ai_camera_ship,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] GLASSES = new int[]{
            R.drawable.ic_ai_camera_glass,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] WATCHES = new int[]{
            R.drawable.ic_ai_camera_watch,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] HIGHHEELS = new int[]{
            R.drawable.ic_ai_camera_high_heeled_shoes,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] CAMERAS = new int[]{
            R.drawable.ic_ai_camera_camera,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] REDENVELOPES = new int[]{
            R.drawable.ic_ai_camera_red_envelope,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] FUCHARACTERS = new int[]{
            R.drawable.ic_ai_camera_fu,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] XICHARACTERS = new int[]{
            R.drawable.ic_ai_camera_xi,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    /**
     * DRAGONDANCES and LIONDANCES hold identical ids, and so do GOES and CHESSES further down, so
     * each pair is shown the same way.
     */
    private static final int[] DRAGONDANCES = new int[]{
            R.drawable.ic_ai_camera_chinese_knot,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] LIONDANCES = new int[]{
            R.drawable.ic_ai_camera_chinese_knot,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] GOES = new int[]{
            R.drawable.ic_ai_camera_chess,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] CHESSES = new int[]{
            R.drawable.ic_ai_camera_chess,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    private static final int[] TEDDYBEARS = new int[]{
            R.drawable.ic_ai_camera_teddy,
            R.string.smart_capture2_scene_ai_photography,
            R.string.smart_capture2_content_ai_photography};

    /**
     * Maps each scene code to its three-id array. Only the static initializer writes to it, so
     * results depend only on the code and on the taboo bits read at load. getResources hands out
     * the stored arrays themselves, so a caller writing into one changes what every later lookup
     * of that code sees; for PORTRAITS that means both code 1 and code 114.
     */
    private static Map<Integer, int[]> sDataMap = new HashMap<>();

    /**
     * Maps a scene code to an alternate title string id, with entries only for codes 14 and 15. It
     * is created with initial capacity 0, and HashMap grows it on the first put.
     */
    private static Map<Integer, Integer> sameSceneDatas = new HashMap<>(0);

    /**
     * Maps a scene code to the key string that getExitModeString returns. Its only entry is for
     * code 2.
     */
    private static Map<Integer, String> sNeedChangemodeMap = new HashMap<>();

    /**
     * The key stored for the night scene. It is handed back as a plain String and is not resolved
     * through resources here.
     */
    private static final String SMART_ASSISTANT_ZALNORIA_EXIT = "smart_assistant_zalnoria_exit";

    static {
        // Runs once, during class initialization, before any static method of this class can read
        // the maps. Java class initialization also makes these writes visible to any thread that
        // later uses the class.
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_PORTRAIT, PORTRAITS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_NIGHT, NIGHTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_FOOD, FOODS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SUNSET, SUNSETS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_FIREWORKS, FIREWORKS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO, GROUPPHOTOS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SILKYWATER, SILKYWATERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SAND, SANDS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SKY, SKYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_FLOWER, FLOWERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_PLANT, PLANTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SNOW, SNOWS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_STAGE, STAGES);
        // Taboo icon bits in the custom configuration suppress the cat and dog scenes
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 2) != 2) {
            // When this entry is skipped, code 19 gets null from getResources and false from
            // isNorraToSceneStatus.
            sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CAT, CATS);
        }
        // The configuration is read a second time for the dog check. Worked example: a taboo value
        // of 3 has both bits set, so 3 & 2 == 2 and 3 & 1 == 1, and both entries are skipped. A
        // value of 2 skips only the cat entry, since 2 & 1 == 0. These checks run only once, so a
        // later change to the configuration does not affect the table while this class stays
        // loaded.
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 1) != 1) {
            // When this entry is skipped, code 20 gets null from getResources and false from
            // isNorraToSceneStatus.
            sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_DOG, DOGS);
        }
        // Every entry from here down is added whatever the configuration says. No two puts share a
        // key, so none overwrites another and insertion order does not matter for lookups.
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LEAVES, LEAVES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TEXT, TEXTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO_2_4, GROUPPHOTO_2_4S);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CLOUDY, CLOUDYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BUILDING, BUILDINGS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_PANDA, PANDAS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CAR, CARS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BIKE, BIKES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SHOP, SHOPS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_ROOM, ROOMS);
        // PLAYGROUNDS is one of the arrays with the shared title and message, so code 34 differs
        // from the room codes that follow only by its drawable.
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_PLAYGROUND, PLAYGROUNDS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_WASHROOM, WASHROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_KITCHEN, KITCHENS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BEDROOM, BEDROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_DININGROOM, DININGROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LIVINGROOM, LIVINGROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SKYSCRAPER, SKYSCRAPERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BRIDGE, BRIDGES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_WATERSIDE, WATERSIDES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN, MOUNTAINS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_OVERLOOK, OVERLOOKS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_ISLAMBUILDINGS, ISLAMBUILDINGS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_EUROPEANBUILDINGS, EUROPEANBUILDINGS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_FOOTBALLCOURT, FOOTBALLCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BASEBALLCOURT, BASEBALLCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TENNISCOURT, TENNISCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BADMINTONCOURT, BADMINTONCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_PINGPONGCOURT, PINGPONGCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SWIMMINGPOOL, SWIMMINGPOOLS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LIBRARY, LIBRARYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SUPERMARKET, SUPERMARKETS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_RESTAURANT, RESTAURANTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TIGER, TIGERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_ELEPHANT, ELEPHANTS);
        // MAP at 67 and TEXT at 23 end up with equal id contents under different keys, so a change
        // to one array does not carry over to the other.
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_MAP, MAPS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_KEYBOARD, KEYBOARDS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_MEETINGROOM, MEETINGROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_OFFICE, OFFICES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CLASSROOM, CLASSROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BAR, BARS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_WATERSURFACE, WATERSURFACES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BILLIARDROOM, BILLIARDROOMS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_INDOORBASKETBALLCOURT, INDOORBASKETBALLCOURTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BOWLINGALLEY, BOWLINGALLEYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_RABBIT, RABBITS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CAMEL, CAMELS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LEOPARD, LEOPARDS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TORTOISE, TORTOISES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_GIRAFFE, GIRAFFES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_DEER, DEERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_KANGAROO, KANGAROOS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LION, LIONS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BUTTERFLY, BUTTERFLYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BEE, BEES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LADYBUG, LADYBUGS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_DRAGONFLY, DRAGONFLYS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_MOTORCYCLE, MOTORCYCLES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_HELICOPTER, HELICOPTERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_AIRCRAFT, AIRCRAFTS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TRAIN, TRAINS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_SHIP, SHIPS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_GLASSES, GLASSES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_WATCH, WATCHES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_HIGHHEELS, HIGHHEELS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CAMERA, CAMERAS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_REDENVELOPE, REDENVELOPES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_FUCHARACTER, FUCHARACTERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_XICHARACTER, XICHARACTERS);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_DRAGONDANCE, DRAGONDANCES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_LIONDANCE, LIONDANCES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_GO, GOES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_CHESS, CHESSES);
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_TEDDYBEAR, TEDDYBEARS);
        // With this last entry the table holds 89 codes when both taboo bits are clear and 87 when
        // both are set.
        sDataMap.put(HUAWEI_SMART_SUGGEST_MODE_BACKGROUNDPERSON, PORTRAITS);
        // The only entry in this map. Adding another code here would make
        // isNeedChangeModeSceneStatus true for it and give getExitModeString a non-null result for
        // it.
        sNeedChangemodeMap.put(HUAWEI_SMART_SUGGEST_MODE_NIGHT, SMART_ASSISTANT_ZALNORIA_EXIT);
        // These alternate titles sit beside the three-id arrays, not inside them.
        // getResources(15)[1] is still scene_tips_plant, while getSameSceneTitleResources(15)
        // gives smart_assistant_tip_title_plants.
        sameSceneDatas.put(HUAWEI_SMART_SUGGEST_MODE_PLANT, R.string.smart_assistant_tip_title_plants);
        sameSceneDatas.put(HUAWEI_SMART_SUGGEST_MODE_FLOWER, R.string.smart_assistant_tip_title_flowers);
    }

    /**
     * Private so that this class, which holds only static tables and lookups, cannot be
     * instantiated.
     */
    private NorraToSceneUtil() {
    }

    /**
     * Returns the stored key for codes in sNeedChangemodeMap and null for every other code. For
     * example, 2 gives the SMART_ASSISTANT_ZALNORIA_EXIT string and 1 gives null. The int is boxed
     * to an Integer for the lookup, so any int value, negative ones included, simply misses and
     * returns null.
     */
    public static String getExitModeString(int mode) {
        return sNeedChangemodeMap.get(mode);
    }

    /**
     * Returns null for any code not in sDataMap. That covers 0, 255, values with no constant such
     * as 3, and 19 or 20 when their taboo bit was set. Otherwise it returns the stored
     * three-element array itself, so callers should check for null first, or call
     * isNorraToSceneStatus, before indexing.
     */
    public static int[] getResources(int mode) {
        return sDataMap.get(mode);
    }

    /**
     * Looks up the boxed id and unboxes it only after the null check, since unboxing null would
     * throw NullPointerException. For example, 14 gives the flowers title id, while 7, which has a
     * main array but no alternate title, gives -1.
     */
    public static int getSameSceneTitleResources(int mode) {
        Integer resId = sameSceneDatas.get(mode);
        // The ternary's result type is int, so a non-null resId is unboxed here and DEFAULT_ID
        // passes through unchanged.
        return resId == null ? DEFAULT_ID : resId;
    }

    /**
     * Gives the same answer as checking getExitModeString(mode) != null, because the only value
     * stored in sNeedChangemodeMap is a non-null constant. Worked: 2 gives true, 1 and 0 give
     * false.
     */
    public static boolean isNeedChangeModeSceneStatus(int mode) {
        return sNeedChangemodeMap.containsKey(mode);
    }

    /**
     * Returns true exactly when getResources(mode) would return non-null, because sDataMap holds
     * no null values. For example, 1 and 114 give true, while 3 and 255 give false.
     */
    public static boolean isNorraToSceneStatus(int mode) {
        if (mode == HUAWEI_SMART_SUGGEST_DISABLED) {
            return false;
        }
        // The answer follows the taboo bits read at class load, so 19 or 20 can be false under one
        // configuration and true under another, while every other stored code is always true.
        return sDataMap.containsKey(mode);
    }
}
