/*
 * Holds a fixed, process-wide table of where each camera feature's control is placed and how it is
 * drawn, along with the ordering lists, effect-bar categories, feature groups and linked pairs
 * used around that table. A static initializer fills every list and map once, when the class
 * loads. It reads device and product checks from CameraUtil and ProductTypeUtil at that moment, so
 * those choices stay fixed for the life of the process. After that, callers only read. getConfig
 * looks up a FeatureId's location and render type, getFeatureIndex gives an ordering key within a
 * location, and getEffectBarFeatureType classifies effect-bar items. The group and linked-pair
 * lookups tie a control to its grouped or boxed counterparts.
 */
package com.huawei.camera2.uiservice;

import app.beauty.FeatureViewUtil;
import app.beauty.ModeRequestHelper;

import android.util.Pair;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.RenderType;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance is a (location, render type) pair with no setters. The instances in configMap are
 * built in the static initializer, and the public constructor stores whatever values it is given.
 */
public final class FeatureUiConfig {

    /**
     * Capture settings returned by getCaptureModeFeatures. This is the shared fixed-size list from
     * Arrays.asList, so callers cannot add or remove entries, and a set() would change it for
     * every reader. HIGH_QUALITY_MODE_CAPTURE is here but not in settingGroupFeatures, so its
     * setting-menu index is Integer.MAX_VALUE.
     */
    private static final List<FeatureId> captureModeFeatures = Arrays.asList(FeatureId.PHOTO_RESOLUTION,FeatureId.VOICE_CAPTURE_MODE ,FeatureId.FRONT_GESTURE_CAPTURE , FeatureId.SMILE_CAPTURE ,FeatureId.TOUCH_CAPTURE,FeatureId.HIGH_QUALITY_MODE_CAPTURE,FeatureId.TWO_PICTURES);
    /**
     * Video settings returned by getVideoFeatures. All five also appear in the video section of
     * settingGroupFeatures.
     */
    private static final List<FeatureId> videoFeatures =Arrays.asList( FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_FPS, FeatureId.VIDEO_ENCODE,FeatureId.VIDEO_STABILIZER, FeatureId.VIDEO_CUVA_HDR );

    /**
     * General settings returned by getGeneralFeatures, in the same order as the general section of
     * settingGroupFeatures, from ASSISTANT_LINE through MOVE_CAPTURE_BUTTON.
     */
    private static final List<FeatureId> generalFeatures = Arrays.asList(FeatureId.ASSISTANT_LINE, FeatureId.HORIZONTAL_LEVEL,
            FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.MIRROR, FeatureId.AUTO_WATERMARK, FeatureId.LOCATION, FeatureId.MUTE,
            FeatureId.VOLUME_KEY,FeatureId.RAPID_CAPTURE,FeatureId.WHITE_BALANCE,FeatureId.ISO, FeatureId.IMAGE_ADJUST, FeatureId.OIS, FeatureId.PREFER_STORAGE,
            FeatureId.MOVE_CAPTURE_BUTTON);

    /**
     * Setting-menu ordering for products that are not cars. getFeatureIndex returns an id's
     * position in this list, so reordering it changes every setting-menu index.
     */
    private static final List<FeatureId> settingGroupFeatures;

    /**
     * Maps a FeatureId to its FeatureUiConfig. The map is raw-typed, so getConfig casts on read. A
     * later direct put for the same key replaces the earlier value, so within the static
     * initializer the last registration of a key wins.
     */
    private static HashMap configMap;

    /**
     * Used instead of settingGroupFeatures by getFeatureIndex on car products. It includes
     * PHOTO_PREVIEW, which only the car branch of the initializer registers in the setting menu.
     */
    private static final List<FeatureId> carSettingMenuFeatures = Arrays.asList(FeatureId.SMILE_CAPTURE,
            FeatureId.MIRROR,
            FeatureId.LOCATION,
            FeatureId.PHOTO_PREVIEW);

    /**
     * Links the indicator FPS_SIZE_SHOW to four box ids. isFpsSizeFeature, isFpsSizeShow and
     * getChildFeatures read it. The second list holds the same four ids as boxFeatures, in a
     * different order.
     */
    private static final Pair<FeatureId, List<FeatureId>> fpsSizeBoxPair = new Pair<FeatureId, List<FeatureId>>(FeatureId.FPS_SIZE_SHOW,
            Arrays.asList(FeatureId.VIDEO_RESOLUTION_BOX,
                    FeatureId.VIDEO_FPS_BOX,
                    FeatureId.SLOW_MOTION_FPS_BOX,
                    FeatureId.SLOW_MOTION_RESOLUTION_BOX));

    /**
     * Tab-bar ordering for products that are not cars; car products use carTabBarFeatures instead.
     */
    private static final List<FeatureId> tabBarFeatures;

    /**
     * Car-product tab bar: SETTING_ENTRY gets index 0. The timer and mute entries match the
     * TAB_BAR registrations made only in the car branch of the initializer.
     */
    private static final List<FeatureId> carTabBarFeatures = Arrays.asList(FeatureId.SETTING_ENTRY,
            FeatureId.WATER_DROP_TIMER_CAPTURE,
            FeatureId.MUTE);

    /**
     * Effect-bar ordering for getFeatureIndex, with no car variant. Ids that
     * getEffectBarFeatureType classifies but that are missing here, such as TEXT_RECOGNITION or
     * QR_CODE_RECOGNITION, get index Integer.MAX_VALUE.
     */
    private static final List<FeatureId> effectBarFeatures;

    /**
     * Treasure-box ordering for getFeatureIndex, with no car variant. An id that is not listed, or
     * that is asked for under another location, gets Integer.MAX_VALUE.
     */
    private static final List<FeatureId> treasureBoxFeatures;
    /**
     * This list and the next five feed getEffectBarFeatureType. It tests them in a fixed order, so
     * an id in two lists takes the category of whichever list is checked first.
     */
    private static final List<FeatureId> transientToggleFeatures;
    /**
     * Checked first of all. SUPER_MACRO_ENTRY and FILTER-free entries aside, SUPER_MACRO_ENTRY is
     * also in transientToggleFeatures, but it is classified TOGGLE because this list wins.
     */
    private static final List<FeatureId> toggleFeatures;
    private static final List<FeatureId> persistentToggleFeatures;
    /**
     * STORY_TEMPLATE and COSPLAY_TEMPLATE are registered in the effect bar but are absent from
     * effectBarFeatures, so their effect-bar index is Integer.MAX_VALUE.
     */
    private static final List<FeatureId> persistentFeatures;
    private static final List<FeatureId> transientFeatures;
    private static final List<FeatureId> slidePanelFeatures;
    private static final List<FeatureId> filterEffectFeatures;
    /**
     * Read only by isBoxFeature. It holds the same four ids as the children in fpsSizeBoxPair.
     */
    private static final List<FeatureId> boxFeatures;
    /**
     * Read by isFlashRelatedFeature. FRONT_LCD, LP_FLASH, LP_FLASH_BOX and RENRIREL_FLASH are not
     * listed, so that method returns false for them.
     */
    private static final List<FeatureId> flashRelatedFeatures;

    /**
     * Lists of features treated as one group, searched by findFeatureGroup. The list is raw-typed
     * and is shared with package callers through getGroupedFeatureLists.
     */
    private static ArrayList groupedFeatureLists;
    /**
     * Feature pairs filled through FeatureViewUtil.addFeaturePair. getLinkedFeatures and
     * getLinkedFeature read them, casting each element to Pair<FeatureId, FeatureId> and matching
     * either side.
     */
    private static ArrayList linkedFeaturePairs;

    static {
        // The SETTING_GROUP_* ids split this list into capture, video and general runs. With 34
        // entries, PHOTO_RESOLUTION gets index 1 and AI_TRACKING_RESOLUTION gets 33, and
        // getFeatureIndex gives SETTING_LEICA_TITLE 34, just after them.
        settingGroupFeatures = Arrays.asList(FeatureId.SETTING_GROUP_CAPTURE,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.SMILE_CAPTURE,
                FeatureId.TWO_PICTURES,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.SETTING_GROUP_VIDEO,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.SLOW_MOTION_RESOLUTION,
                FeatureId.TWINS_VIDEO_RESOLUTION,
                FeatureId.AR_RESOLUTION,
                FeatureId.VIDEO_FPS,
                FeatureId.SLOW_MOTION_SETTING_FPS,
                FeatureId.VIDEO_ENCODE,
                FeatureId.VIDEO_CUVA_HDR,
                FeatureId.VIDEO_STABILIZER,
                FeatureId.SETTING_GROUP_GENERAL,
                FeatureId.ASSISTANT_LINE,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.AUTO_WATERMARK,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.VOLUME_KEY,
                FeatureId.RAPID_CAPTURE,
                FeatureId.WHITE_BALANCE,
                FeatureId.ISO,
                FeatureId.IMAGE_ADJUST,
                FeatureId.OIS,
                FeatureId.PREFER_STORAGE,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.AI_TRACKING_RESOLUTION);
        // An id's position here is its tab-bar index. For example, FPS_SIZE_SHOW gets 0 and
        // SETTING_ENTRY, the 31st entry, gets 30.
        tabBarFeatures = Arrays.asList( FeatureId.FPS_SIZE_SHOW,
                FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                FeatureId.SYSTEM_BACK,
                FeatureId.HI_VISION_ENTRY,
                FeatureId.AR_MUSIC,
                FeatureId.VIDEO_VDR,
                FeatureId.AI_ULTRA_MODE_SWITCHER,
                FeatureId.SENSOR_HDR,
                FeatureId.SMART_CAPTURE_ENTRY,
                FeatureId.COMPOSITION_RAW_RESOLUTION,
                FeatureId.RAW,
                FeatureId.FLASH_ASSIST_FOCUS,
                FeatureId.MASTER_AI,
                FeatureId.SUPER_SLOW_MOTION_TRIGGER ,
                FeatureId.DUAL_VIDEO_ENTRY,
                FeatureId.STORY_CREATER_ENTRY,
                FeatureId.VLOG_MUSIC,
                FeatureId.SUPER_STABILIZER_ENTRY,
                FeatureId.DUAL_VIDEO_PICINPIC_ENTRY,
                FeatureId.AI_TRACKING_MODE_ENTRY,
                FeatureId.BUTTON_BEST_MOMENT_ENTRY,
                FeatureId.FLASH,
                FeatureId.RENRIREL_FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FRONT_LCD,
                FeatureId.LP_FLASH,
                FeatureId.GIF_ENTRY,
                FeatureId.COLOR_MODE,
                FeatureId.FILTER_EFFECT_TOGGLE,
                FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY,
                FeatureId.SETTING_ENTRY);

        // An id's position here is its effect-bar index. DISTRIBUTED_DEVICE_LIST_ENTRY, AR_MUSIC
        // and SUPER_SLOW_MOTION_TRIGGER are in tabBarFeatures too, so their index depends on the
        // location the caller passes. configMap, however, assigns DISTRIBUTED_DEVICE_LIST_ENTRY to
        // EFFECT_BAR and the other two to TAB_BAR.
        effectBarFeatures = Arrays.asList(FeatureId.SUPER_MACRO_ENTRY,
                FeatureId.SLOW_MOTION_FPS,
                FeatureId.SUPER_SLOW_MOTION_TRIGGER,
                FeatureId.LP_MODES_ENTRY,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.MONO_VIDEO_MODES_ENTRY,
                FeatureId.AR_BAR,
                FeatureId.AI_VIDEO_BAR,
                FeatureId.FREEDOM_CREATION_VIDEO_SPEED,
                FeatureId.AR_MUSIC,
                FeatureId.AI_VIDEO_MUSIC,
                FeatureId.SUPER_MACRO_FOCUS,
                FeatureId.FREEDOM_CREATION_VIDEO_MUSIC,
                FeatureId.ANIMOJI_TRACKING_HEAD,
                FeatureId.APERTURE_LEVEL,
                FeatureId.PHYSICAL_APERTURE_LEVEL,
                FeatureId.SUPER_NIGHT_ISO,
                FeatureId.SUPER_NIGHT_SHUTTER,
                FeatureId.AI_MOVIE,
                FeatureId.PORTRAIT_MODE,
                FeatureId.FAIR_LIGHT_LIGHTSPOT,
                FeatureId.BACK_PANORAMA_DIRECTION,
                FeatureId.AI_VIDEO_SPEED,
                FeatureId.AI_VIDEO_BEAUTY,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.TIME_LAPSE_INTERVAL,
                FeatureId.TIME_LAPSE_DURATION,
                FeatureId.TIME_LAPSE_MANUAL_PARAMETER,
                FeatureId.PORTRAIT_BOKEH,
                FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY,
                FeatureId.VLOG_TEMPLATE,
                FeatureId.VLOG_TOOLS,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.BEAUTY_PORTRAIT,
                FeatureId.BACK_SKIN_SMOOTH);
        // The 33 entries give treasure-box indices 0 to 32. SETTING_ENTRY_BOX comes last, as
        // SETTING_ENTRY does in the tab bar.
        treasureBoxFeatures = Arrays.asList(FeatureId.HI_VISION_ENTRY_BOX,
                FeatureId.VIDEO_RESOLUTION_BOX,
                FeatureId.VIDEO_FPS_BOX,
                FeatureId.PHOTO_RESOLUTION_BOX,
                FeatureId.DUAL_VIDEO_ENTRY_BOX,
                FeatureId.FLASH_BOX,
                FeatureId.COLLABORATION_BUTTON_BOX,
                FeatureId.FRONT_LCD_BOX,
                FeatureId.FLASH_FRONT_SOFT_BOX,
                FeatureId.LP_FLASH_BOX,
                FeatureId.FILTER_EFFECT_XMAGE_BOX,
                FeatureId.COMPOSITION_RAW_RESOLUTION_BOX,
                FeatureId.FLASH_ASSIST_FOCUS_BOX,
                FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX,
                FeatureId.MASTER_AI_BOX,
                FeatureId.SMART_CAPTURE_ENTRY_BOX,
                FeatureId.SENSOR_HDR_BOX,
                FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX,
                FeatureId.SUPER_STABILIZER_ENTRY_BOX,
                FeatureId.AI_ULTRA_MODE_SWITCHER_BOX,
                FeatureId.AI_TRACKING_MODE_ENTRY_BOX,
                FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,
                FeatureId.STORY_CREATER_ENTRY_BOX,
                FeatureId.VLOG_MUSIC_BOX,
                FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX,
                FeatureId.GIF_ENTRY_BOX,
                FeatureId.AR_MUSIC_BOX,
                FeatureId.SUPER_SLOW_MOTION_TRIGGER_BOX,
                FeatureId.SLOW_MOTION_FPS_BOX,
                FeatureId.SLOW_MOTION_RESOLUTION_BOX,
                FeatureId.FILTER_EFFECT_BOX,
                FeatureId.ASSISTANT_LINE_BOX,
                FeatureId.SETTING_ENTRY_BOX);

        // FILTER_EFFECT_TOGGLE and both filter boxes are classified here even though configMap
        // places them in the tab bar and the treasure box. getEffectBarFeatureType checks list
        // membership only, never location.
        transientToggleFeatures = Arrays.asList(FeatureId.SLOW_MOTION_FPS,
                FeatureId.SUPER_SLOW_MOTION_TRIGGER,
                FeatureId.AI_VIDEO_BEAUTY,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.TEXT_RECOGNITION,
                FeatureId.QR_CODE_RECOGNITION,
                FeatureId.BACK_SKIN_SMOOTH,
                FeatureId.BEAUTY_PORTRAIT,
                FeatureId.AI_VIDEO_MUSIC,
                FeatureId.APERTURE_LEVEL,
                FeatureId.PHYSICAL_APERTURE_LEVEL,
                FeatureId.SUPER_NIGHT_ISO,
                FeatureId.SUPER_NIGHT_SHUTTER,
                FeatureId.AI_MOVIE,
                FeatureId.FAIR_LIGHT_LIGHTSPOT,
                FeatureId.AI_VIDEO_SPEED,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FILTER_EFFECT_TOGGLE,
                FeatureId.FILTER_EFFECT_BOX,
                FeatureId.FILTER_EFFECT_XMAGE_BOX,
                FeatureId.TIME_LAPSE_INTERVAL,
                FeatureId.TIME_LAPSE_DURATION,
                FeatureId.TIME_LAPSE_MANUAL_PARAMETER,
                FeatureId.FREEDOM_CREATION_VIDEO_SPEED,
                FeatureId.SUPER_MACRO_ENTRY,
                FeatureId.SUPER_MACRO_FOCUS);

        toggleFeatures = Arrays.asList(FeatureId.PORTRAIT_MODE,
                FeatureId.BACK_PANORAMA_DIRECTION,
                FeatureId.AR_MUSIC,
                FeatureId.ANIMOJI_TRACKING_HEAD,
                FeatureId.PORTRAIT_BOKEH,
                FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY,
                FeatureId.SUPER_MACRO_ENTRY,
                FeatureId.HI_VISION_ENTRY);

        // Checked third. MAKE_UP_MENU, ARTIST_MENU and STICKER are classified here but are not in
        // effectBarFeatures, so their effect-bar index is Integer.MAX_VALUE.
        persistentToggleFeatures = Arrays.asList(FeatureId.LP_MODES_ENTRY,
                FeatureId.FREEDOM_CREATION_VIDEO_MUSIC,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.MONO_VIDEO_MODES_ENTRY,
                FeatureId.AR_BAR,
                FeatureId.AI_VIDEO_BAR,
                FeatureId.MAKE_UP_MENU,
                FeatureId.ARTIST_MENU,
                FeatureId.STICKER);

        persistentFeatures = Arrays.asList(FeatureId.STORY_TEMPLATE,
                FeatureId.COSPLAY_TEMPLATE);
        transientFeatures = Arrays.asList(FeatureId.VOLUME_MF_BAR,
                FeatureId.HORIZONTAL_ZOOM_BAR);

        // Checked last. Both VLOG ids are also registered as effect-bar ROTATE_OPTION_IMAGE items
        // and listed in effectBarFeatures.
        slidePanelFeatures = Arrays.asList(FeatureId.VLOG_TEMPLATE,
                FeatureId.VLOG_TOOLS);

        filterEffectFeatures = Arrays.asList(FeatureId.FILTER_EFFECT_BOX,
                FeatureId.FILTER_EFFECT_XMAGE_BOX);
        boxFeatures = Arrays.asList(FeatureId.VIDEO_FPS_BOX,
                FeatureId.SLOW_MOTION_FPS_BOX,
                FeatureId.VIDEO_RESOLUTION_BOX,
                FeatureId.SLOW_MOTION_RESOLUTION_BOX);

        flashRelatedFeatures = Arrays.asList(FeatureId.FLASH,
                FeatureId.FLASH_BOX,
                FeatureId.FRONT_LCD_BOX,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_BOX);

        // The map and lists must exist before the registration calls below write into them. The
        // sizes are only initial capacities, and the map grows past 30 as more entries are added.
        configMap = new HashMap(30);
        groupedFeatureLists = new ArrayList(10);
        linkedFeaturePairs = new ArrayList(10);

        // Direct puts are interleaved with ModeRequestHelper.putUiConfig calls, which take the
        // location, the render type, this map and the id. For the direct puts, a repeated key
        // keeps the value written last.
        configMap.put(FeatureId.FLASH_BOX, new FeatureUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON));
        configMap.put(FeatureId.SETTING_ENTRY_BOX, new FeatureUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON));
        configMap.put(FeatureId.FILTER_EFFECT_BOX, new FeatureUiConfig(Location.TREASURE_BOX_AREA, RenderType.CUSTOM_VIEW));
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.VIDEO_FPS_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.SLOW_MOTION_FPS_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.VIDEO_RESOLUTION_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.CUSTOM_VIEW, configMap, FeatureId.FILTER_EFFECT_XMAGE_BOX);
        configMap.put(FeatureId.AI_TRACKING_MODE_ENTRY_BOX,  new FeatureUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON));
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SUPER_STABILIZER_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.HI_VISION_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.COLLABORATION_BUTTON_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.MASTER_AI_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SMART_CAPTURE_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SENSOR_HDR_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.AI_ULTRA_MODE_SWITCHER_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.FRONT_LCD_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.FLASH_ASSIST_FOCUS_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.COMPOSITION_RAW_RESOLUTION_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.GIF_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.AR_MUSIC_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.PHOTO_RESOLUTION_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.LP_FLASH_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.VLOG_MUSIC_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.STORY_CREATER_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.ASSISTANT_LINE_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SUPER_SLOW_MOTION_TRIGGER_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.FLASH_FRONT_SOFT_BOX);
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.IMAGE_BUTTON, configMap, FeatureId.DUAL_VIDEO_ENTRY_BOX);
        configMap.put(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY,  new FeatureUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON));
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap, FeatureId.DUAL_VIDEO_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap, FeatureId.STORY_CREATER_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap, FeatureId.VLOG_MUSIC);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.FLASH);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.RENRIREL_FLASH);
        // FPS_SIZE_SHOW is a text button in the tab bar. It is the only parent that
        // hasChildFeatures reports.
        configMap.put(FeatureId.FPS_SIZE_SHOW,  new FeatureUiConfig(Location.TAB_BAR, RenderType.TEXT_BUTTON));
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.FLASH_FRONT_SOFT);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.FRONT_LCD);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.LP_FLASH);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.COLOR_MODE);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.COMPOSITION_RAW_RESOLUTION);
        configMap.put(FeatureId.FLASH_FRONT_SOFT_LEVEL, new FeatureUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR));
        configMap.put(FeatureId.SLOW_MOTION_RESOLUTION, new FeatureUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST));
        ModeRequestHelper.putUiConfig(Location.TREASURE_BOX_AREA, RenderType.POPUP_BUTTON, configMap, FeatureId.SLOW_MOTION_RESOLUTION_BOX);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap,
                FeatureId.AR_RESOLUTION);
        configMap.put(FeatureId.VIDEO_ENCODE, new FeatureUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM));
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM,configMap, FeatureId.VIDEO_CUVA_HDR);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.TWINS_VIDEO_RESOLUTION);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.AI_TRACKING_RESOLUTION);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.RAW);
        // Decided when the class loads. With multiple-watermark support, AUTO_WATERMARK opens a
        // full page and also becomes a one-member group below; without it, it is a plain toggle.
        configMap.put(FeatureId.AUTO_WATERMARK, new FeatureUiConfig(Location.SETTING_MENU, CameraUtil.isSupportMultipleWaterMark() ? RenderType.FULL_PAGE :RenderType.TOGGLE_ITEM));
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM,configMap,FeatureId.MIRROR);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap, FeatureId.SETTING_ENTRY);
        configMap.put(FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY, new FeatureUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE));
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.MASTER_AI);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SMART_CAPTURE_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.GIF_ENTRY);
        configMap.put(FeatureId.RAPID_CAPTURE,new FeatureUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE));
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap, FeatureId.VOLUME_KEY);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.ASSISTANT_LINE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.MOVE_CAPTURE_BUTTON);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.TWO_PICTURES);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.LOCATION);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.TOUCH_CAPTURE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.SMILE_CAPTURE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.PREFER_STORAGE);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap,FeatureId.FLASH_ASSIST_FOCUS);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.FRONT_GESTURE_CAPTURE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.HORIZONTAL_LEVEL);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap,FeatureId.HIGH_QUALITY_MODE_CAPTURE);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SENSOR_HDR);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap, FeatureId.VIDEO_VDR);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.VOICE_CAPTURE_MODE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.BEAUTY_LEVEL);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.TEXT_RECOGNITION);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.QR_CODE_RECOGNITION);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.BACK_SKIN_SMOOTH);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap, FeatureId.PORTRAIT_MODE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.BEAUTY_PORTRAIT);
        configMap.put(FeatureId.FAIR_LIGHT_LIGHTSPOT, new FeatureUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE));
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.SUPER_NIGHT_ISO);
        configMap.put(FeatureId.SUPER_NIGHT_SHUTTER,  new FeatureUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR));
        // The back camera is queried once, at class load. If it supports a physical aperture level
        // in aperture mode, both aperture ids use tabbed ruler seek bars. Otherwise only
        // APERTURE_LEVEL gets a plain ruler seek bar, and PHYSICAL_APERTURE_LEVEL is not
        // registered anywhere in this initializer.
        if (CameraUtil.isSupportPhysicalApertureLevelInApertureMode(CameraUtil.getBackCameraCharacteristics())) {
            configMap.put(FeatureId.APERTURE_LEVEL,  new FeatureUiConfig(Location.EFFECT_BAR, RenderType.TABBED_RULER_SEEK_BAR));
            ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.TABBED_RULER_SEEK_BAR, configMap, FeatureId.PHYSICAL_APERTURE_LEVEL);
        } else {
            ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.APERTURE_LEVEL);
        }

        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.SUPER_MACRO_FOCUS);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap, FeatureId.SUPER_MACRO_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap, FeatureId.HI_VISION_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.AI_MOVIE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.LP_MODES_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.STORY_TEMPLATE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.VLOG_TEMPLATE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.VLOG_TOOLS);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.COSPLAY_TEMPLATE);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.FREEDOM_CREATION_VIDEO_MUSIC);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.MONO_MODES_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.ROTATE_OPTION_IMAGE, configMap, FeatureId.MONO_VIDEO_MODES_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.STICKER);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap, FeatureId.BACK_PANORAMA_DIRECTION);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SUPER_SLOW_MOTION_TRIGGER);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.SUPER_STABILIZER_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.AI_TRACKING_MODE_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.SLOW_MOTION_FPS);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap,FeatureId.AR_MUSIC);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap,FeatureId.ANIMOJI_TRACKING_HEAD);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap,FeatureId.AR_BAR);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap,FeatureId.AI_VIDEO_BAR);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.AI_VIDEO_SPEED);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.FREEDOM_CREATION_VIDEO_SPEED);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap, FeatureId.AI_VIDEO_MUSIC);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.AI_VIDEO_BEAUTY);

        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap,FeatureId.ISO);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM,configMap, FeatureId.VIDEO_STABILIZER);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM,configMap, FeatureId.OIS);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap,FeatureId.WHITE_BALANCE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.CUSTOM_VIEW,configMap, FeatureId.IMAGE_ADJUST);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap,FeatureId.VOLUME_MF_BAR);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.HORIZONTAL_ZOOM_BAR);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.MAKE_UP_MENU);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.ARTIST_MENU);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.FILTER_EFFECT_TOGGLE);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap, FeatureId.VIDEO_FPS);
        ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap, FeatureId.SLOW_MOTION_SETTING_FPS);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap,FeatureId.SYSTEM_BACK);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.TIME_LAPSE_INTERVAL);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.RULER_SEEK_BAR, configMap, FeatureId.TIME_LAPSE_DURATION);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.CUSTOM_VIEW, configMap, FeatureId.TIME_LAPSE_MANUAL_PARAMETER);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.POPUP_BUTTON, configMap, FeatureId.AI_ULTRA_MODE_SWITCHER);
        // SUPER_RESOLUTION, like BUTTON_BACK_SELFIE_ENTRY below, sits in TIP_AREA. getFeatureIndex
        // has no list for that location, so their index is always Integer.MAX_VALUE.
        configMap.put(FeatureId.SUPER_RESOLUTION, new FeatureUiConfig(Location.TIP_AREA,RenderType.ANIMATION_BUTTON));
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.BUTTON_BEST_MOMENT_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TIP_AREA, RenderType.IMAGE_BUTTON, configMap,FeatureId.BUTTON_BACK_SELFIE_ENTRY);
        ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.IMAGE_BUTTON, configMap,FeatureId.BUTTON_BACK_AS_FRONT_ENTRY);
        ModeRequestHelper.putUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE, configMap,FeatureId.PORTRAIT_BOKEH);
        configMap.put(FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY, new FeatureUiConfig(Location.EFFECT_BAR, RenderType.EFFECT_TOGGLE));

        // Product type is read once here. Car builds pass VIDEO_RESOLUTION with a null location
        // and render type, put the timer and mute on the tab bar, and add PHOTO_PREVIEW to the
        // setting menu, matching carTabBarFeatures and carSettingMenuFeatures. Other builds keep
        // these as setting-menu items, registering PHOTO_RESOLUTION in place of PHOTO_PREVIEW.
        if (ProductTypeUtil.isCarProduct()) {
            ModeRequestHelper.putUiConfig(null, null, configMap,FeatureId.VIDEO_RESOLUTION);
            ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.WATER_DROP_TIMER_CAPTURE);
            ModeRequestHelper.putUiConfig(Location.TAB_BAR, RenderType.ANIMATION_BUTTON, configMap, FeatureId.MUTE);
            ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.PHOTO_PREVIEW);
        } else {
            ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.VIDEO_RESOLUTION);
            ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.DIALOG_CHOICE, configMap, FeatureId.WATER_DROP_TIMER_CAPTURE);
            ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.TOGGLE_ITEM, configMap, FeatureId.MUTE);
            ModeRequestHelper.putUiConfig(Location.SETTING_MENU, RenderType.RADIO_LIST, configMap, FeatureId.PHOTO_RESOLUTION);
        }

        // Only the watermark group depends on the device. The time-lapse group is always present,
        // so findFeatureGroup(TIME_LAPSE_INTERVAL) returns all three time-lapse ids, with
        // TIME_LAPSE_MANUAL_PARAMETER first.
        if (CameraUtil.isSupportMultipleWaterMark()) {
            groupedFeatureLists.add(Collections.singletonList(FeatureId.AUTO_WATERMARK));
        }
        groupedFeatureLists.add(Arrays.asList(FeatureId.TIME_LAPSE_MANUAL_PARAMETER,
                FeatureId.TIME_LAPSE_INTERVAL,
                FeatureId.TIME_LAPSE_DURATION));

        //add pair
        FeatureViewUtil.addFeaturePair(FeatureId.FLASH,FeatureId.FLASH_BOX,linkedFeaturePairs);
        // Together with the calls around it, this ties FILTER_EFFECT_TOGGLE, FILTER_EFFECT_BOX and
        // FILTER_EFFECT_XMAGE_BOX to each other in three pairs. Each of them therefore has two
        // partners, not one.
        FeatureViewUtil.addFeaturePair(FeatureId.FILTER_EFFECT_TOGGLE,FeatureId.FILTER_EFFECT_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.FILTER_EFFECT_TOGGLE,FeatureId.FILTER_EFFECT_XMAGE_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.FILTER_EFFECT_XMAGE_BOX,FeatureId.FILTER_EFFECT_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.MASTER_AI,FeatureId.MASTER_AI_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SMART_CAPTURE_ENTRY,FeatureId.SMART_CAPTURE_ENTRY_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.DUAL_VIDEO_ENTRY,FeatureId.DUAL_VIDEO_ENTRY_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SENSOR_HDR,FeatureId.SENSOR_HDR_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.AI_ULTRA_MODE_SWITCHER,FeatureId.AI_ULTRA_MODE_SWITCHER_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.LP_FLASH,FeatureId.LP_FLASH_BOX,linkedFeaturePairs);
        // This pair is given box-first, unlike its neighbours. Both lookups test each side of a
        // pair, so the order inside a pair does not change their results.
        FeatureViewUtil.addFeaturePair(FeatureId.AI_TRACKING_MODE_ENTRY_BOX,FeatureId.AI_TRACKING_MODE_ENTRY,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SUPER_STABILIZER_ENTRY,FeatureId.SUPER_STABILIZER_ENTRY_BOX,linkedFeaturePairs);
        // From here on, several pairs link setting-menu entries rather than tab-bar ones to their
        // treasure-box twins: VIDEO_FPS, SLOW_MOTION_SETTING_FPS, VIDEO_RESOLUTION,
        // PHOTO_RESOLUTION and ASSISTANT_LINE.
        FeatureViewUtil.addFeaturePair(FeatureId.VIDEO_FPS,FeatureId.VIDEO_FPS_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SLOW_MOTION_SETTING_FPS,FeatureId.SLOW_MOTION_FPS_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.FRONT_LCD,FeatureId.FRONT_LCD_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.VIDEO_RESOLUTION,FeatureId.VIDEO_RESOLUTION_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.FLASH_ASSIST_FOCUS,FeatureId.FLASH_ASSIST_FOCUS_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.COMPOSITION_RAW_RESOLUTION,FeatureId.COMPOSITION_RAW_RESOLUTION_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.BUTTON_BEST_MOMENT_ENTRY,FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.GIF_ENTRY,FeatureId.GIF_ENTRY_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY,FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.AR_MUSIC,FeatureId.AR_MUSIC_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.PHOTO_RESOLUTION,FeatureId.PHOTO_RESOLUTION_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SLOW_MOTION_RESOLUTION,FeatureId.SLOW_MOTION_RESOLUTION_BOX,linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.ASSISTANT_LINE, FeatureId.ASSISTANT_LINE_BOX, linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.SUPER_SLOW_MOTION_TRIGGER, FeatureId.SUPER_SLOW_MOTION_TRIGGER_BOX, linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.BUTTON_BACK_SELFIE_ENTRY, FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX, linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX, linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_BOX, linkedFeaturePairs);
        FeatureViewUtil.addFeaturePair(FeatureId.VLOG_MUSIC, FeatureId.VLOG_MUSIC_BOX, linkedFeaturePairs);

    }

    /**
     * Set only by the constructor and never reassigned, so a config keeps its location and render
     * type once built.
     */
    private Location location;
    private RenderType renderType;

    public FeatureUiConfig(Location location, RenderType renderType) {
        this.location = location;
        this.renderType = renderType;
    }

    /**
     * Returns null for an id never registered. PHYSICAL_APERTURE_LEVEL is one example when the
     * back camera lacks a physical aperture level.
     */
    public static FeatureUiConfig getConfig(FeatureId featureId) { return (FeatureUiConfig)configMap.get(featureId); }

    public static List<FeatureId> getCaptureModeFeatures() { return captureModeFeatures; }

    /**
     * Tests the lists in this order: toggle, transient toggle, persistent toggle, transient,
     * persistent, slide panel. It returns the first match, or null when the id is in none of them.
     * SUPER_MACRO_ENTRY sits in both the toggle and transient-toggle lists and comes back TOGGLE;
     * swapping the first two checks would make it TRANSIENT_WITH_TOGGLE.
     */
    public static EffectBarFeatureType getEffectBarFeatureType(FeatureId featureId) {
        EffectBarFeatureType mType = null;
        if (toggleFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.TOGGLE;
        } else if (transientToggleFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.TRANSIENT_WITH_TOGGLE;
        } else if (persistentToggleFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.PERSISTENT_WITH_TOGGLE;
        } else if (transientFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.TRANSIENT;
        } else if (persistentFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.PERSISTENT;
        } else if (slidePanelFeatures.indexOf(featureId) >= 0) {
            mType = EffectBarFeatureType.SLIDE_PANEL;
        }
        return mType;
    }

    /**
     * Returns the shared list itself, not a copy, so a caller's changes affect later
     * findFeatureGroup results.
     */
    static ArrayList getGroupedFeatureLists() { return groupedFeatureLists; }

    /**
     * Picks the ordering list for the location and returns the id's position in it. Car products
     * use their own setting-menu and tab-bar lists, while EFFECT_BAR and TREASURE_BOX_AREA have no
     * car variant. Other locations, such as TIP_AREA, and ids missing from the chosen list yield
     * Integer.MAX_VALUE instead of -1, so they order after every listed feature.
     */
    public static int getFeatureIndex(Location location, FeatureId featureId) {
        List<FeatureId> mFeatureIds = null;
        int mFeatureIndex = -1;
        if (location == Location.SETTING_MENU) {
            if (ProductTypeUtil.isCarProduct()) {
                mFeatureIds = carSettingMenuFeatures;
            } else {
                mFeatureIds = settingGroupFeatures;
            }
        } else if (location == Location.TAB_BAR) {
            if (ProductTypeUtil.isCarProduct()) {
                mFeatureIds = carTabBarFeatures;
            } else {
                mFeatureIds = tabBarFeatures;
            }
        } else if (location == Location.EFFECT_BAR) {
            mFeatureIds = effectBarFeatures;
        } else if (location == Location.TREASURE_BOX_AREA) {
            mFeatureIds = treasureBoxFeatures;
        }
        if (null != mFeatureIds) {
            mFeatureIndex = mFeatureIds.indexOf(featureId);
        }

        // SETTING_LEICA_TITLE is forced to settingGroupFeatures.size(), which is 34, whatever the
        // location and even on car products. That places it right after the last item of the
        // non-car setting list.
        if (FeatureId.SETTING_LEICA_TITLE.equals(featureId)) {
            mFeatureIndex = settingGroupFeatures.size();
        }

        // Example: PHOTO_RESOLUTION under SETTING_MENU gives 1 on other products, but
        // Integer.MAX_VALUE on a car product, where carSettingMenuFeatures lacks it.
        if (mFeatureIndex == -1) {
            mFeatureIndex = Integer.MAX_VALUE;
        }
        return mFeatureIndex;
    }

    public static List<FeatureId> getGeneralFeatures() { return generalFeatures; }

    /**
     * Returns the first group, in insertion order, that contains the id, or null when none does.
     * The group is returned as stored, so the caller gets the shared list.
     */
    public static List<FeatureId> findFeatureGroup(FeatureId featureId) {
        Iterator<List<FeatureId>> mIterator = groupedFeatureLists.iterator();
        while (mIterator.hasNext()){
            List<FeatureId> tmpGroup = mIterator.next();
            if (tmpGroup.contains(featureId)) {
                return tmpGroup;
            }
        }
        return null;
    }


    /**
     * Collects the partner from every pair that has the id on either side, in pair order. It
     * returns a new list that is empty when nothing matches. For FILTER_EFFECT_BOX it gathers
     * FILTER_EFFECT_TOGGLE and FILTER_EFFECT_XMAGE_BOX.
     */
    public static ArrayList getLinkedFeatures(FeatureId featureId) {
        ArrayList tmpLinkedFeatureList = new ArrayList<FeatureId>();
        Iterator<Pair<FeatureId,FeatureId>> mIterator = linkedFeaturePairs.iterator();

        while (mIterator.hasNext()) {
            Pair<FeatureId,FeatureId> mPair = mIterator.next();
            FeatureId mLinkedFeatureId = null;
            // equals is called on the pair elements, so they must be non-null. A null featureId
            // simply matches nothing.
            if (mPair.first.equals(featureId))  {
                mLinkedFeatureId = mPair.second;
            } else if (mPair.second.equals(featureId)) {
                mLinkedFeatureId = mPair.first;
            } else {
                continue;
            }
            tmpLinkedFeatureList.add(mLinkedFeatureId);
        }
        return tmpLinkedFeatureList;
    }

    /**
     * Works like getLinkedFeatures but stops at the first matching pair. For an id with several
     * partners, such as FILTER_EFFECT_TOGGLE, only the earliest partner is returned. It returns
     * null when no pair contains the id.
     */
    public static FeatureId getLinkedFeature(FeatureId featureId) {
        Iterator<Pair<FeatureId,FeatureId>> mIterator = linkedFeaturePairs.iterator();

        while (mIterator.hasNext()) {
            Pair<FeatureId,FeatureId> mPair = mIterator.next();
            FeatureId mLinkedFeatureId = null;
            if (mPair.first.equals(featureId))  {
                mLinkedFeatureId = mPair.second;
            } else if (mPair.second.equals(featureId)) {
                mLinkedFeatureId = mPair.first;
            } else {
                continue;
            }
            return mLinkedFeatureId;
        }
        return null;
    }

    public static List getVideoFeatures() {
        return videoFeatures;
    }

    public final Location getLocation() { return location; }

    public final RenderType getRenderType() { return renderType; }

    /**
     * Compares by identity against the three filter-effect ids. It therefore also covers
     * FILTER_EFFECT_TOGGLE, which the filterEffectFeatures list does not include.
     */
    public static boolean isFilterEffectFeature(FeatureId featureId) {
        return (FeatureId.FILTER_EFFECT_XMAGE_BOX == featureId)
                || (FeatureId.FILTER_EFFECT_BOX == featureId)
                || (FeatureId.FILTER_EFFECT_TOGGLE == featureId);
    }

    public static boolean isFlashRelatedFeature(FeatureId featureId) {
        return flashRelatedFeatures.contains(featureId);
    }

    /**
     * True for the parent FPS_SIZE_SHOW or any of its four box children, whereas isFpsSizeShow
     * accepts only the parent.
     */
    public static boolean isFpsSizeFeature(FeatureId featureId) {
        Pair<FeatureId, List<FeatureId>> fpsSizeBoxPair =  FeatureUiConfig.fpsSizeBoxPair;
        if (fpsSizeBoxPair.first.equals(featureId)) {
            return true;
        }
        if (fpsSizeBoxPair.second.contains(featureId)) {
            return true;
        }
        return false;
    }

    public static boolean isFpsSizeShow(FeatureId featureId) {
        if (FeatureUiConfig.fpsSizeBoxPair.first.equals(featureId)) {
            return true;
        }
        return false;
    }

    /**
     * True for a parent feature whose control holds child features: the FPS/size indicator,
     * whose children are its box entries.
     */
    public static boolean hasChildFeatures(FeatureId featureId) {
        // Only FPS_SIZE_SHOW has children, so this delegates to isFpsSizeShow. Adding another
        // parent would require changing both this method and getChildFeatures, which always copies
        // fpsSizeBoxPair's list.
        return isFpsSizeShow(featureId);
    }

    /**
     * Returns a new list of the child features of a parent feature, empty when it has none.
     */
    public static ArrayList<FeatureId> getChildFeatures(FeatureId featureId) {
        // A capacity of 4 fits the four box ids. The list is a copy, so callers may modify it
        // without touching fpsSizeBoxPair.
        ArrayList<FeatureId> children = new ArrayList<FeatureId>(4);
        if (hasChildFeatures(featureId)) {
            children.addAll(fpsSizeBoxPair.second);
        }
        return children;
    }

    /**
     * Callers must pass a registered id, because getConfig's result is dereferenced directly. A
     * config with a null location returns false, since equals is called on TAB_BAR.
     */
    public static boolean isTabBarFeature(FeatureId featureId) {
        return Location.TAB_BAR.equals(getConfig(featureId).getLocation());
    }

    /**
     * True only for the four fps and resolution boxes. Other _BOX ids, such as FLASH_BOX, return
     * false here even though isTreasureBoxFeature returns true for them.
     */
    public static boolean isBoxFeature(FeatureId featureId) {
        return boxFeatures.contains(featureId);
    }

    /**
     * Returns false for unregistered ids instead of dereferencing null. Because equals is called
     * on TREASURE_BOX_AREA, a config with a null location also gives false.
     */
    public static boolean isTreasureBoxFeature(FeatureId featureId) {
        if (getConfig(featureId) != null) {
            return Location.TREASURE_BOX_AREA.equals(getConfig(featureId).getLocation());
        } else {
            return false;
        }
    }

    /**
     * Effect-bar categories returned by getEffectBarFeatureType. Each value matches exactly one of
     * its six lists, and null stands for an id that is in none of them.
     */
    public static enum EffectBarFeatureType {
        TOGGLE,
        TRANSIENT_WITH_TOGGLE,
        PERSISTENT_WITH_TOGGLE,
        TRANSIENT,
        PERSISTENT,
        SLIDE_PANEL;
    }
}
