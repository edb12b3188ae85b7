/*
 * Keeps the static catalogue of new color-effect filters and works out which filter indices a
 * capture mode offers. A static initializer fills a map from byte index to EffectSupport, and a
 * map from mode class name to a shared list of built-in indices. initCustomProductFilterConfig
 * reads an optional XML file into the shared custFilterConfigs list.
 * getCurrentModeSupportedFilterMap then merges a mode's built-in list with indices named by
 * matching entries of that list, so custom filters appear only after the XML has been read.
 * isNewCameraFilterSupported separately checks the effect modes the camera reports.
 */
package com.huawei.camera2.function.effect.newfilter;

import android.util.Xml;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.function.effect.EffectSupport;
import com.huawei.camera2.function.effect.EffectUtil;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hw effect filter data management
 */
public class HwEffectFilter {
    private static final String TAG = HwEffectFilter.class.getSimpleName();

    public static final byte HWCAMERA_NEW_FILTER_INDEX_SPECIAL = 2;
    /**
     * Threshold used by isNewCameraFilterSupported, and the base some catalogue entries add an
     * offset to.
     */
    public static final byte HWCAMERA_NEW_FILTER_INDEX = 50;

    /**
     * Inserted at position 0 of every non-empty result of getCurrentModeSupportedFilterMap, ahead
     * of all built-in and custom indices.
     */
    private static final byte COLOR_EFFECT_NONE = 0x00;
    private static final byte COLOR_EFFECT_JINGDIAN = 0x33;
    private static final byte COLOR_EFFECT_HEIBAI = 0x34;
    private static final byte COLOR_EFFECT_HEIJIN = 0x35;
    private static final byte COLOR_EFFECT_LANDIAO = 0x36;
    private static final byte COLOR_EFFECT_QINGCHENG = 0x37;
    private static final byte COLOR_EFFECT_JIAOTANG = 0x38;
    private static final byte COLOR_EFFECT_ZHISHI = 0x39;
    private static final byte COLOR_EFFECT_HUIIDAO = 0x3a;
    private static final byte COLOR_EFFECT_ZIRAN = 0x3b;
    private static final byte COLOR_EFFECT_SENXI = 0x3c;
    private static final byte COLOR_EFFECT_BAIXI = 0x3d;
    private static final byte COLOR_EFFECT_FENDIAO = 0x3e;

    /**
     * Lookup key that replaces the mode name whenever the front camera is in use, so all
     * front-camera modes share one filter list.
     */
    private static final String FRONT_FILTER = "front_filter";

    /**
     * Both attribute values are handled identically in getCurrentModeSupportedFilterMap; any other
     * value makes an entry contribute nothing.
     */
    private static final String ATTRIBUTE_TYPE_CUSTOM = "custom";
    private static final String ATTRIBUTE_TYPE_COMMON = "common";

    /**
     * Separator for the comma-joined filter names held in a config entry's value.
     */
    private static final String INDEX_SPLIT = ",";

    private static final String HW_FILTER_CONFIG_XML = "hw_mc.hwcamera.filter_config.xml";

    /**
     * Filled by parseXml and read by getCurrentModeSupportedFilterMap; the copy-on-write list lets
     * readers iterate a snapshot while entries are appended. It is never cleared, so it keeps
     * every entry read so far.
     */
    private static List<FilterConfig> custFilterConfigs = new CopyOnWriteArrayList<>();

    /**
     * Insertion-ordered index-to-effect catalogue; a later put with an existing key replaces the
     * value but keeps its original position.
     */
    private static final Map<Byte, EffectSupport> ALL_NEW_COLOR_EFFECTS = new LinkedHashMap<>(30);
    /**
     * Values are the shared list instances below, not copies, so several modes point at the same
     * list.
     */
    private static final LinkedHashMap<String, List> MODES_SUPPORTED_NEW_EFFECT = new LinkedHashMap<>(30);

    private static final List<Byte> PHOTO_SUPPORTED_NEW_EFFECT = new CopyOnWriteArrayList<>();
    private static final List<Byte> BEAUTY_SUPPORTED_NEW_EFFECT = new CopyOnWriteArrayList<>();

    /**
     * The order here becomes the order of built-in indices in a photo-style result, after the
     * leading COLOR_EFFECT_NONE.
     */
    private static final List<Byte> PHOTO_INDEXS = Arrays.asList(COLOR_EFFECT_JINGDIAN, (byte) 0x06,
            HWCAMERA_NEW_FILTER_INDEX_SPECIAL, COLOR_EFFECT_HEIBAI, COLOR_EFFECT_HUIIDAO, COLOR_EFFECT_HEIJIN,
            COLOR_EFFECT_LANDIAO, COLOR_EFFECT_QINGCHENG, COLOR_EFFECT_JIAOTANG, COLOR_EFFECT_ZHISHI, (byte) 4);
    /**
     * Positions in this list also serve as catalogue keys in the static block, so reordering it
     * changes which index those entries are stored under.
     */
    private static final List<Byte> BEAUTY_INDEXS = Arrays.asList(COLOR_EFFECT_JINGDIAN, (byte) 0x06,
            HWCAMERA_NEW_FILTER_INDEX_SPECIAL, COLOR_EFFECT_HEIBAI, COLOR_EFFECT_HUIIDAO, COLOR_EFFECT_ZIRAN,
            COLOR_EFFECT_SENXI, COLOR_EFFECT_BAIXI, COLOR_EFFECT_FENDIAO);
    static {
        // The fixed Arrays.asList views are copied into mutable copy-on-write lists, and these
        // lists are the instances registered for the modes.
        PHOTO_SUPPORTED_NEW_EFFECT.addAll(PHOTO_INDEXS);
        BEAUTY_SUPPORTED_NEW_EFFECT.addAll(BEAUTY_INDEXS);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.photo.PhotoMode", PHOTO_SUPPORTED_NEW_EFFECT);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.beauty.BeautyMode", BEAUTY_SUPPORTED_NEW_EFFECT);
        // Video, VelsaLia, Vlog, UltraHighPixel and SmartFollow all reuse the photo list instance,
        // so any change to it reaches every one of them.
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.video.VideoMode", PHOTO_SUPPORTED_NEW_EFFECT);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.velsalia.VelsaLiaMode",
                PHOTO_SUPPORTED_NEW_EFFECT);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
                PHOTO_SUPPORTED_NEW_EFFECT);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                PHOTO_SUPPORTED_NEW_EFFECT);
        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.smartfollow.SmartFollowMode",
                PHOTO_SUPPORTED_NEW_EFFECT);

        MODES_SUPPORTED_NEW_EFFECT.put("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
                BEAUTY_SUPPORTED_NEW_EFFECT);
        // The front-camera key maps to the beauty list, and so does FrontSubPortraitBokehMode.
        MODES_SUPPORTED_NEW_EFFECT.put(FRONT_FILTER, BEAUTY_SUPPORTED_NEW_EFFECT);
        // Runs before the puts below, so any entry it adds under the same key is overwritten by
        // the value given here.
        EffectUtil.addColorModeAndAiMovieEffect(ALL_NEW_COLOR_EFFECTS);

        ALL_NEW_COLOR_EFFECTS.put((byte) 0x09, new EffectSupport(R.string.pref_camera_coloreffect_entry_original,
                R.drawable.bg_camera_film_effect_standard, (byte) 0x94,
                EffectUtil.getColorEffectName(R.string.pref_camera_coloreffect_entry_original)));
        // BEAUTY_INDEXS.get(6) is COLOR_EFFECT_SENXI (0x3c), so this entry is keyed by that
        // constant; get(7) and get(8) below give COLOR_EFFECT_BAIXI and COLOR_EFFECT_FENDIAO.
        ALL_NEW_COLOR_EFFECTS.put(BEAUTY_INDEXS.get(6), new EffectSupport(R.string.hw_filter_entry_jingdian,
                R.drawable.bg_camera_hw_filter_jingdian, (byte) 0x80,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_jingdian)));
        // The third argument is derived from the base: 50 + 9 = 59; the entries below use 50 + 17
        // = 67 and 50 + 19 = 69.
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x0F, new EffectSupport(R.string.pref_camera_coloreffect_entry_lianghong,
                R.drawable.bg_camera_filter_dawn, (byte) (HWCAMERA_NEW_FILTER_INDEX + 9),
                EffectUtil.getColorEffectName(R.string.pref_camera_coloreffect_entry_lianghong)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x0B, new EffectSupport(R.string.pref_camera_coloreffect_entry_rixi,
                R.drawable.bg_camera_hw_filter_qingchun, (byte) (HWCAMERA_NEW_FILTER_INDEX + 17),
                EffectUtil.getColorEffectName(R.string.pref_camera_coloreffect_entry_rixi)));
        ALL_NEW_COLOR_EFFECTS.put(BEAUTY_INDEXS.get(7), new EffectSupport(R.string.hw_filter_entry_heibai,
                R.drawable.bg_camera_hw_filter_heibai, (byte) 0x8b,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_heibai)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x43, new EffectSupport(R.string.hw_filter_entry_huidiao,
                R.drawable.bg_camera_hw_filter_huidiao, (byte) 0x92,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_huidiao)));
        ALL_NEW_COLOR_EFFECTS.put(BEAUTY_INDEXS.get(8), new EffectSupport(R.string.hw_filter_entry_heijin,
                R.drawable.bg_camera_hw_filter_heijin, (byte) 0x8d,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_heijin)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x3f, new EffectSupport(R.string.pref_camera_coloreffect_entry_xpro,
                R.drawable.bg_camera_hw_filter_landiao, (byte) 0x8e,
                EffectUtil.getColorEffectName(R.string.pref_camera_coloreffect_entry_xpro)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x40, new EffectSupport(R.string.hw_filter_entry_qingcong,
                R.drawable.bg_camera_hw_filter_qingcheng, (byte) 0x8f,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_qingcong)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x41, new EffectSupport(R.string.hw_filter_entry_jiaotang,
                R.drawable.bg_camera_hw_filter_jiaotang, (byte) 0x90,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_jiaotang)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x42, new EffectSupport(R.string.hw_filter_entry_zhishi,
                R.drawable.bg_camera_hw_filter_zhishi, (byte) 0x91,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_zhishi)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x0D, new EffectSupport(R.string.pref_camera_coloreffect_entry_valencia,
                R.drawable.bg_camera_filter_valencia, (byte) (HWCAMERA_NEW_FILTER_INDEX + 19),
                EffectUtil.getColorEffectName(R.string.pref_camera_coloreffect_entry_valencia)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x44, new EffectSupport(R.string.hw_filter_entry_ziran,
                R.drawable.bg_camera_hw_filter_ziran, (byte) 0x93,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_ziran)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x45, new EffectSupport(R.string.hw_filter_entry_rixi,
                R.drawable.bg_camera_hw_filter_senxi, (byte) 0x81,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_rixi)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x46, new EffectSupport(R.string.hw_filter_entry_baixi,
                R.drawable.bg_camera_hw_filter_baixi, (byte) 0x82,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_baixi)));
        ALL_NEW_COLOR_EFFECTS.put((byte) 0x47, new EffectSupport(R.string.hw_filter_entry_fendiao,
                R.drawable.bg_camera_hw_filter_fendiao, (byte) 0x83,
                EffectUtil.getColorEffectName(R.string.hw_filter_entry_fendiao)));
    }

    private HwEffectFilter() {
    }

    /**
     * Splits a comma-joined name list and appends the index EffectUtil.getFilterIndex gives for
     * each name, skipping names that map to 0. Names are not trimmed, and nothing is removed as a
     * duplicate. For example "a,b" adds up to two indices, even if they already occur in results.
     */
    private static void addCustFilterIndex(List<Byte> results, String custModes) {
        if (StringUtil.isEmptyString(custModes)) {
            return;
        }
        String[] modes = custModes.split(INDEX_SPLIT);
        for (String modeName : modes) {
            byte index = EffectUtil.getFilterIndex(modeName);
            if (index != 0) {
                results.add(index);
            }
        }
    }

    /**
     * get all filter
     *
     * @return Map
     */
    public static Map<Byte, EffectSupport> getAllNewColorEffects() {
        // Returns the live static map rather than a copy, so a caller's changes alter the
        // catalogue for all later callers.
        return ALL_NEW_COLOR_EFFECTS;
    }

    /**
     * get current mode supported filter
     *
     * @param modeName mode name
     * @param isFrontCamera is front camera
     * @return list
     */
    public static List<Byte> getCurrentModeSupportedFilterMap(String modeName, boolean isFrontCamera) {
        // A fresh list, so the removal pass further down never touches the shared built-in lists.
        List<Byte> results = new ArrayList<>();
        if (StringUtil.isEmptyString(modeName)) {
            return results;
        }

        // The front camera overrides whatever mode was passed in, and the short name below is
        // derived from the substituted key.
        if (isFrontCamera) {
            /**
             * set the front filter
             */
            modeName = FRONT_FILTER;
        }
        String modeShortName = CaptureParameter.simplifyModeName(modeName);

        /**
         * The filter build in
         */
        results.addAll(MODES_SUPPORTED_NEW_EFFECT.getOrDefault(modeName, new ArrayList<>(10)));
        /**
         * add cust filter into results
         */
        for (FilterConfig custFilterConfig : custFilterConfigs) {
            String type = custFilterConfig.getModeType();
            String attribute = custFilterConfig.getAttribute();
            String value = custFilterConfig.getValue();

            // An entry missing its type, attribute or value is skipped, rather than being matched
            // or split.
            if (StringUtil.isEmptyString(type) || StringUtil.isEmptyString(attribute)
                    || StringUtil.isEmptyString(value)) {
                continue;
            }

            // Custom entries are matched against the simplified mode name, while built-ins are
            // looked up by the full name.
            if (Objects.equals(type, modeShortName)) {
                if (ATTRIBUTE_TYPE_COMMON.equals(attribute)) {
                    addCustFilterIndex(results, value);
                }
                if (ATTRIBUTE_TYPE_CUSTOM.equals(attribute)) {
                    addCustFilterIndex(results, value);
                }
            }
        }

        // An empty list stays empty, so a mode with no filters gets no lone none entry.
        if (results.size() > 0) {
            results.add(0, COLOR_EFFECT_NONE);
        }

        // On devices where this check on the back camera passes, every occurrence of
        // COLOR_EFFECT_HEIBAI is removed, including ones added from custom entries.
        if (ModeEntries.isJalteRoSupported(CameraUtil.getBackCameraCharacteristics())) {
            Iterator<Byte> iterator = results.iterator();
            while (iterator.hasNext()) {
                byte index = iterator.next();
                if (index == COLOR_EFFECT_HEIBAI) {
                    iterator.remove();
                }
            }
        }

        return results;
    }

    /**
     * init custom product filter config
     */
    public static void initCustomProductFilterConfig() {
        // With no resolvable path for the config file, custom filters stay as already loaded,
        // which is none on a first call.
        String fileName = CaptureIntervalUtil.getPath(HW_FILTER_CONFIG_XML).orElse(null);
        if (fileName == null) {
            return;
        }
        FileInputStream fis = null;
        XmlPullParser parser;
        try {
            File file = new File(fileName);
            fis = new FileInputStream(file);
            parser = Xml.newPullParser();
            // readFilterConfig catches its own read errors, so this try only sees errors from
            // opening the file or setting the parser input.
            parser.setInput(fis, "UTF-8");
            readFilterConfig(parser);
        } catch (XmlPullParserException e) {
            Log.error(TAG, "hw_mc.hwcamera.filter_config XmlPullParserException");
        } catch (FileNotFoundException e) {
            Log.error(TAG, "File not found.");
        } finally {
            // The stream is closed on every path, including after a parse failure; a close failure
            // is only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.error(TAG, "hw_mc.hwcamera.filter_config IOException");
                }
            }
        }
    }

    /**
     * Scans the whole list and reports whether any entry isEqual to the new one, which keeps
     * repeated loads from duplicating entries.
     */
    private static boolean isExistFilterConfig(FilterConfig newConfig) {
        boolean result = false;
        for (FilterConfig config : custFilterConfigs) {
            if (config.isEqual(newConfig)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * new camera filter is support
     *
     * @param cameraCharacteristics camera characteristics
     * @return true/false
     */
    public static boolean isNewCameraFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        // A missing or empty effect array means no new filters.
        byte[] effectArrayAll = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        if (effectArrayAll == null || effectArrayAll.length < 1) {
            return false;
        }
        for (int i = 0; i < effectArrayAll.length; i++) {
            // Java bytes are signed, so reported values of 0x80 and above read as negative and
            // never pass this test. For example 0x80 is -128, while 51 passes.
            if (effectArrayAll[i] > HWCAMERA_NEW_FILTER_INDEX) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a single parser event; only FilterConfig start tags change state, and all other
     * events are ignored apart from a log line.
     */
    private static void parseXml(XmlPullParser parser, int eventType) {
        switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                Log.info(TAG, "Start parse Capture Delay Time");
                break;

            case XmlPullParser.START_TAG:
                if ("FilterConfig".equals(parser.getName())) {
                    // Missing attributes come back from the parser as null and are stored as they
                    // are.
                    String attribute = parser.getAttributeValue(null, "attribute");
                    String type = parser.getAttributeValue(null, "type");
                    String value = parser.getAttributeValue(null, "value");
                    FilterConfig newConfig = new FilterConfig(attribute, type, value);
                    // Only configs not already present are appended, so loading the same file
                    // twice adds nothing new.
                    if (!isExistFilterConfig(newConfig)) {
                        custFilterConfigs.add(newConfig);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Walks every event from the parser's current position to END_DOCUMENT. Any exception ends
     * parsing early, but configs already added stay in custFilterConfigs.
     */
    private static void readFilterConfig(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                parseXml(parser, eventType);
                // Advancing after handling means the starting event, normally START_DOCUMENT, is
                // also passed to parseXml.
                eventType = parser.next();
            }
            Log.info(TAG, "End parse hw_mc_hwcamera_filter_config");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "XmlPullParserException");
        } catch (NumberFormatException nfe) {
            Log.error(TAG, "Invalid configuration value input.");
        } catch (IOException e) {
            Log.error(TAG, "hw_mc_hwcamera_filter_config.xml IOException");
        }
    }
}
