/*
 * Holds the camera's effect and filter catalogues in static state. The static block fills
 * effectConfigs, an insertion-ordered map from effect ID bytes to ItemInfo entries picked by
 * back-camera checks, and modeFilters, which gives each mode name or "front_filter" its default
 * filter IDs. loadFilterConfig reads optional XML entries into filterConfigs, and getFilterIds
 * adds those to a mode's defaults, so IDs from the file appear only after a load.
 */
package filter;

import app.ui.layout2.ItemInfo;

import android.util.Xml;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.function.effect.EffectOptionRegistry;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.plugin.cache.ModeRegistry;
import app.ui.CameraCapabilityKeys;

public final class CharacteristicsUtil {
    /**
     * LinkedHashMap keeps insertion order, so the order of puts is the order callers iterate; a
     * repeated key replaces the value but keeps its first position.
     */
    private static final LinkedHashMap effectConfigs;
    /**
     * XML entries, kept free of exact duplicates; the copy-on-write list lets getFilterIds iterate
     * while a load appends.
     */
    private static CopyOnWriteArrayList filterConfigs;
    /**
     * Many keys share one of two list instances, so changing one list changes it for every mode
     * mapped to it.
     */
    private static final LinkedHashMap<String, List> modeFilters;
    /**
     * These two are fixed-size Arrays.asList views; the static block copies them into the mutable
     * lists stored in modeFilters.
     */
    private static final List<Byte> photoFilterIds;
    private static final List<Byte> beautyFilterIds;

    static {
        filterConfigs = new CopyOnWriteArrayList();
        effectConfigs = new LinkedHashMap(30);
        modeFilters = new LinkedHashMap(30);
        CopyOnWriteArrayList<Byte> photoFilterIds2 = new CopyOnWriteArrayList<Byte>();
        CopyOnWriteArrayList<Byte> beautyFilterIds2 = new CopyOnWriteArrayList<Byte>();
        Byte[] byArray = new Byte[]{51, 6, 2, 52, 58, 53, 54, 55, 56, 57, 4};
        photoFilterIds = Arrays.asList(byArray);
        beautyFilterIds = Arrays.asList(Byte.valueOf((byte) 51), Byte.valueOf((byte) 6), Byte.valueOf((byte) 2), Byte.valueOf((byte) 52), Byte.valueOf((byte) 58), Byte.valueOf((byte) 59), Byte.valueOf((byte) 60), Byte.valueOf((byte) 61), Byte.valueOf((byte) 62));
        photoFilterIds2.addAll(photoFilterIds);
        beautyFilterIds2.addAll(beautyFilterIds);

        modeFilters.put("com.huawei.camera2.mode.photo.PhotoMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.beauty.BeautyMode", beautyFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.video.VideoMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.velsalia.VelsaLiaMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.vlog.VlogSingleVideoMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.video.VlogToolVideo", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.video.VlogMivoViaMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.smartfollow.SmartFollowMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode", beautyFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode", beautyFilterIds2);
        modeFilters.put("front_filter", beautyFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.supermacro.SuperMacroMode", photoFilterIds2);
        modeFilters.put("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode", photoFilterIds2);
        // Chooses one of two registry effect sets by the back camera's filter check; either way
        // they enter the map before the entries below.
        if (EffectOptionRegistry.isCameraFilterSupported(CameraUtil.getBackCameraCharacteristics())) {
            EffectOptionRegistry.addNonFlagEffects(effectConfigs);
        } else {
            EffectOptionRegistry.addLeicaEffects(effectConfigs);
        }
        // If the set above already used key 3, this replaces its value but keeps its position.
        effectConfigs.put((byte) 3, new ItemInfo(2131886406, 2131230870, (byte) -63, "None"));
        // Both branches add the same two groups; only the order differs, which decides where the
        // registerEffectConfigs entries fall when the map is iterated.
        if (VideoCuvaHdrUtils.isSupportedCuvaHdr(CameraUtil.getBackCameraCharacteristics())) {
            registerEffectConfigs();
            EffectOptionRegistry.addCommonEffects(effectConfigs);
        } else {
            EffectOptionRegistry.addCommonEffects(effectConfigs);
            registerEffectConfigs();
        }
    }

    /**
     * Appends each comma-separated token's parsed index unless it is 0, so 0 results are dropped
     * and duplicates kept; empty input adds nothing. Tokens are not trimmed, so "5, 6" passes " 6"
     * with its space.
     */
    private static void parseFilterIds(String filterIdStr, ArrayList arrayList) {
        if (StringUtil.isEmptyString(filterIdStr)) {
            return;
        }
        String[] byStrArr = filterIdStr.split(",");
        int n = byStrArr.length;
        for (int k = 0; k < n; k++) {
            byte byIndex = FilterEffectUtil.parseFilterIndex(byStrArr[k]);
            if (byIndex != 0) {
                arrayList.add(Byte.valueOf(byIndex));
            }
        }
    }

    /**
     * Each entry's label comes from the same string resource ID as its first ItemInfo argument.
     */
    private static void registerEffectConfigs() {
        effectConfigs.put((byte) 9, new ItemInfo(2131887516, 2131230840, (byte) 14, EffectOptionRegistry.getLabel(2131887516)));
        effectConfigs.put((byte) 60, new ItemInfo(2131886977, 2131230857, (byte) -6, EffectOptionRegistry.getLabel(2131886977)));
        effectConfigs.put((byte) 15, new ItemInfo(2131887509, 2131230843, (byte) -112, EffectOptionRegistry.getLabel(2131887509)));
        effectConfigs.put((byte) 11, new ItemInfo(2131887517, 2131230860, (byte) -104, EffectOptionRegistry.getLabel(2131887517)));
        effectConfigs.put((byte) 61, new ItemInfo(2131886972, 2131230853, (byte) 5, EffectOptionRegistry.getLabel(2131886972)));
        effectConfigs.put((byte)67, new ItemInfo(2131886974, 2131230855, (byte)12, EffectOptionRegistry.getLabel(2131886974)));
        effectConfigs.put((byte) 62, new ItemInfo(2131886973, 2131230854, (byte) 7, EffectOptionRegistry.getLabel(2131886973)));
        effectConfigs.put((byte) 63, new ItemInfo(2131887520, 2131230858, (byte) 8, EffectOptionRegistry.getLabel(2131887520)));
        effectConfigs.put((byte) 64, new ItemInfo(2131886982, 2131230859, (byte) 9, EffectOptionRegistry.getLabel(2131886982)));
        effectConfigs.put((byte)65, new ItemInfo(2131886975, 2131230856, (byte)10, EffectOptionRegistry.getLabel(2131886975)));
        effectConfigs.put((byte) 66, new ItemInfo(2131886987, 2131230862, (byte) 11, EffectOptionRegistry.getLabel(2131886987)));
        effectConfigs.put((byte) 13, new ItemInfo(2131887519, 2131230850, (byte) -101, EffectOptionRegistry.getLabel(2131887519)));
        // Key 68 is added only when at least one of the two back-camera checks fails.
        if (!CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics()) || !EffectOptionRegistry.isXmageBeautySupported(CameraUtil.getBackCameraCharacteristics())) {
            effectConfigs.put((byte) 68, new ItemInfo(2131886989, 2131230863, (byte) 13, EffectOptionRegistry.getLabel(2131886989)));
        }
        effectConfigs.put((byte)69, new ItemInfo(2131886985, 2131230861, (byte)-5, EffectOptionRegistry.getLabel(2131886985)));
        effectConfigs.put((byte)70, new ItemInfo(2131886969, 2131230851, (byte)-4, EffectOptionRegistry.getLabel(2131886969)));
        effectConfigs.put((byte)71, new ItemInfo(2131886970, 2131230852, (byte)-3, EffectOptionRegistry.getLabel(2131886970)));
    }

    /**
     * Returns the live shared map, not a copy, so changes a caller makes are seen everywhere.
     */
    public static LinkedHashMap getEffectConfigs() {
        return effectConfigs;
    }

    /**
     * Builds a new list per call: the mode's defaults, then matching XML IDs, with 0 prepended if
     * any exist. An empty mode gives an empty list; isFrontResult swaps in "front_filter" for any
     * mode.
     */
    public static ArrayList getFilterIds(String mode, boolean isFrontResult) {
        ArrayList filterIds = new ArrayList();
        if (StringUtil.isEmptyString(mode)) {
            return filterIds;
        }
        if (isFrontResult) {
            mode = "front_filter";
        }
        String simpleModeName = CaptureParameter.simplifyModeName(mode);
        // The defaults are copied, so the shared lists are never changed here; modeFilters is
        // looked up by the passed name while XML entries match the simplified one.
        filterIds.addAll(modeFilters.getOrDefault(mode, new ArrayList(10)));
        for (FilterConfig entry : (CopyOnWriteArrayList<FilterConfig>) filterConfigs) {
            String modeType = entry.getModeType();
            String attribute = entry.getAttribute();
            String value = entry.getValue();
            // All three fields must be non-empty and the type must equal the simplified mode;
            // common and custom values are both appended in file order, other attributes ignored.
            if (!StringUtil.isEmptyString(modeType) && !StringUtil.isEmptyString(attribute) && !StringUtil.isEmptyString(value) && Objects.equals(modeType, simpleModeName)) {
                if (attribute.equals("common")) {
                    parseFilterIds(value, filterIds);
                }
                if (attribute.equals("custom")) {
                    parseFilterIds(value, filterIds);
                }
            }
        }
        // parseFilterIds never adds 0, so the leading 0 is the only one; photo mode with no XML
        // entries yields 0 plus its eleven defaults.
        if (filterIds.size() > 0) {
            filterIds.add(0, (byte) 0);
        }
        // When this check passes every 52 goes, including copies from XML, but the leading 0
        // stays, so [0, 52] becomes [0].
        if (ModeRegistry.isJalteRoSupported(CameraUtil.getBackCameraCharacteristics())) {
            Iterator<Byte> iterator = filterIds.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == 52) {
                    iterator.remove();
                }
            }
        }
        return filterIds;
    }

    /**
     * Does nothing without a path. Parser and I/O errors are logged, not thrown, and entries
     * parsed before one stay; reloading adds only new entries.
     */
    public static void loadFilterConfig() {
        Optional<String> path = CaptureIntervalUtil.getPath("hw_mc.hwcamera.filter_config.xml");
        if (!path.isPresent()) {
            return;
        }
        InputStream inputStream = null;
        try {
            try {
                File file = new File(path.get());
                inputStream = new FileInputStream(file);
                XmlPullParser xmlPullParse = Xml.newPullParser();
                // parseFilterConfigs catches its own parser errors, so the catch below sees only
                // those from setInput.
                xmlPullParse.setInput(inputStream, "UTF-8");
                CharacteristicsUtil.parseFilterConfigs(xmlPullParse);
                inputStream.close();
            } catch (XmlPullParserException e) {
                Log.error("b", "hw_mc.hwcamera.filter_config XmlPullParserException");
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                Log.error("b", "File not found.");
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            Log.error("b", "hw_mc.hwcamera.filter_config IOException");
        } catch (Throwable origin) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Log.error("b", "hw_mc.hwcamera.filter_config IOException");
                }
            }
            throw origin;
        }
    }

    /**
     * True only if some effect-mode byte exceeds 50; null characteristics, a null array or an
     * empty one give false. Bytes are signed, so raw values above 127 read negative and never
     * count: {3, 51} gives true, {3, 9} false.
     */
    public static boolean isFilterSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.error("b", "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        byte[] byData = characteristics.get(CameraCapabilityKeys.availbaleEffectModes);
        if (byData == null) {
            return false;
        }
        if (byData.length < 1) {
            return false;
        }
        for (int i = 0; i < byData.length; i++) {
            if (byData[i] > 50) {
                return true;
            }
        }
        return false;
    }

    /**
     * A FilterConfig start tag yields an entry from its attribute, type and value attributes, each
     * null if absent, added only if no held entry matches on all three; other tags are ignored.
     */
    private static void parseXmlEvent(XmlPullParser xmlPullParser, int eventType) {
        if (eventType == XmlPullParser.START_DOCUMENT) {
            Log.info("b", "Start parse Capture Delay Time");
            return;
        }
        if (eventType == XmlPullParser.START_TAG && "FilterConfig".equals(xmlPullParser.getName())) {
            String attribute = xmlPullParser.getAttributeValue(null, "attribute");
            String type = xmlPullParser.getAttributeValue(null, "type");
            String value = xmlPullParser.getAttributeValue(null, "value");
            FilterConfig entry = new FilterConfig(attribute, type, value);
            boolean contains = false;
            for (FilterConfig config : (CopyOnWriteArrayList<FilterConfig>) filterConfigs) {
                if (config.matches(entry)) {
                    contains = true;
                }
            }
            if (!contains) {
                filterConfigs.add(entry);
            }
        }
    }

    /**
     * Reads events up to END_DOCUMENT; the first exception ends the pass and logs a message chosen
     * by its type, IOException keeping the default text, while a full pass returns before that
     * log.
     */
    private static void parseFilterConfigs(XmlPullParser xmlPullParser) {
        String msgType = "hw_mc_hwcamera_filter_config.xml IOException";
        try {
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                parseXmlEvent(xmlPullParser, eventType);
            }
            Log.info("b", "End parse hw_mc_hwcamera_filter_config");
            return;
        } catch (XmlPullParserException e) {
            msgType = "XmlPullParserException";
        } catch (NumberFormatException e) {
            msgType = "Invalid configuration value input.";
        } catch (IOException e) {
        }
        Log.error("b", msgType);
    }

    /**
     * Leaves the map unchanged when the back camera fails the registry filter check; otherwise
     * hands it and the flag to updateNormalEffect.
     */
    public static void updateColorEffects(boolean isSupportedCuvaHdr) {
        if (effectConfigs == null) {
            Log.error("b", "updateNewColorEffects list is null");
            return;
        }
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (!EffectOptionRegistry.isCameraFilterSupported(cameraCharacteristics)) {
            return;
        }
        EffectOptionRegistry.updateNormalEffect(effectConfigs, isSupportedCuvaHdr);
    }

}
