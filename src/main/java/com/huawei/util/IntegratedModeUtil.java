/*
 * Groups a small set of camera modes into one integrated mode bar, but only when
 * CaptureIntervalUtil.getPath can resolve the config file named by HW_MIVOVIA_CONFIG_XML. A static
 * table maps three config TAG keys to ModeBarData entries. initCustomProductFilterConfig reads the
 * XML, copies each recognized entry's index attribute onto the shared entry and adds it once to
 * modeIndexList, then sorts that list by index and marks the data as loaded. isIntegratedMode
 * triggers that load lazily on first use, and the lookup methods read the sorted list, treating
 * its first element as the group's head mode. Story mode and its group name are translated into
 * each other only while the config path resolves.
 */
package com.huawei.util;

import android.app.Activity;
import android.util.Xml;

import com.huawei.camera.R;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <Short Video 集成模式类 >
 *
 */
public class IntegratedModeUtil {
    private static final String HW_MIVOVIA_CONFIG_XML = "hw_mc.hwcamera.mivovia_config.xml";
    /**
     * Mode class or group names, filled once in the static block and handed out read-only by
     * getKeyGuardModes.
     */
    private static final List<String> KEY_GUARD_MODES;
    public static final int INTEGRATED_MODE_TITLE = R.string.mode_name_story;
    public static final int INTEGRATED_MODE_DESC = R.string.mode_desc_short_video;
    private static final String TAG = IntegratedModeUtil.class.getSimpleName();
    private final static int MODE_INDEX_FIRST = 0;
    private final static int MODE_INDEX_SECOND = 1;
    private final static int MODE_INDEX_THIRD = 2;
    /**
     * Set after the first load attempt even when reading fails, so isIntegratedMode does not
     * re-read the file on later calls.
     */
    private static boolean isMapInitialized = false;
    /**
     * Keyed by the TAG attribute of ModeIndexConfig elements; the values are shared objects, so
     * parsing changes their modeIndex in place.
     */
    private static Map<String, ModeBarData> integratedModeNameMap = new HashMap<>();
    /**
     * Holds only the entries the config names, sorted ascending by modeIndex after loading;
     * getSortedModeBarIndex returns this list itself, not a copy.
     */
    private static List<ModeBarData> modeIndexList = new CopyOnWriteArrayList<>();

    /**
     * 初始化KeyGuard等模式
     */
    static {
        KEY_GUARD_MODES = new ArrayList<>();
        KEY_GUARD_MODES.add("com.huawei.camera2.mode.sticker.StickerMode");
        KEY_GUARD_MODES.add("com.huawei.camera2.mode.story.StoryMode");
        KEY_GUARD_MODES.add("DynamicStoryModeGroup");
        KEY_GUARD_MODES.add("com.huawei.camera2.mode.panorama3d.Panorama3DMode");
        KEY_GUARD_MODES.add("com.huawei.camera2.mode.artistfliter.ArtistFliterMode");

        // These indexes are defaults: the config's index attribute replaces them, and an entry the
        // config never names never reaches modeIndexList.
        integratedModeNameMap.put("Story", new ModeBarData("com.huawei.camera2.mode.story.StoryMode",
                R.string.mode_name_storycreator, MODE_INDEX_FIRST));
        integratedModeNameMap.put("ARLens", new ModeBarData("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                R.string.capture_mode_cosplay, MODE_INDEX_SECOND));
        integratedModeNameMap.put("MivoVia", new ModeBarData("com.huawei.camera2.mode.velsalia.VelsaLiaMode",
                R.string.free_creation, MODE_INDEX_THIRD));
    }

    private IntegratedModeUtil() {
    }

    /**
     * Turns the story mode class name into its group name only when the config exists; any other
     * name, or any name without the config, comes back unchanged. getSubModeName does the reverse
     * mapping.
     */
    public static String getDynamicModeGroupName(String modeName) {
        if (!isSupportedIntegrated()) {
            return modeName;
        }
        if ("com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            modeName = "DynamicStoryModeGroup";
        }
        return modeName;
    }

    public static List<String> getKeyGuardModes() {
        return Collections.unmodifiableList(KEY_GUARD_MODES);
    }

    public static String getModeGroupName() {
        // Falls back to the story mode class name when nothing is loaded, for example before
        // initCustomProductFilterConfig runs or when the file names none of the known TAG keys.
        return modeIndexList.size() > 0 ? modeIndexList.get(MODE_INDEX_FIRST).getModeName() : "com.huawei.camera2.mode.story.StoryMode";
    }

    public static List<ModeBarData> getSortedModeBarIndex() {
        return modeIndexList;
    }

    public static String getSubModeName(String modeName) {
        if (!isSupportedIntegrated()) {
            return modeName;
        }
        if ("DynamicStoryModeGroup".equals(modeName)) {
            modeName = "com.huawei.camera2.mode.story.StoryMode";
        }
        return modeName;
    }

    /**
     * Sets the key guard flag before asking for the key guard, then stores the target mode as the
     * persisted mode for this activity's entry type, and finishes the activity last.
     */
    public static void gotoModeFromSecureCameraActivity(Activity activity, String targetModeName) {
        AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(true);
        AppUtil.openSecurityKeyGuardIfNeed(activity);
        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity), targetModeName, false);
        SecurityUtil.safeFinishActivity(activity);
    }

    public static void initCustomProductFilterConfig() {
        // Without a resolvable path the method returns before setting isMapInitialized, so nothing
        // is marked as loaded.
        final String configFileName = CaptureIntervalUtil.getPath(HW_MIVOVIA_CONFIG_XML).orElse(null);
        if (configFileName == null) {
            return;
        }
        InputStream isConfig = null;
        try {
            File configFile = new File(configFileName);
            isConfig = new FileInputStream(configFile);
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(isConfig, "UTF-8");
            readFilterConfig(xmlParser);
        } catch (XmlPullParserException e) {
            Log.error(TAG, "hw_mc.hwcamera.mivovia_config.xml XmlPullParserException");
        } catch (FileNotFoundException e) {
            Log.error(TAG, "File not found.");
        } finally {
            try {
                if (isConfig != null) {
                    isConfig.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "hw_mc.hwcamera.mivovia_config.xml IOException");
            }
        }
        // Sorting and setting the flag also run after an open or parse error, so a partially read
        // file still leaves a sorted list and no retry happens.
        Collections.sort(modeIndexList);
        isMapInitialized = true;
    }

    public static boolean isCameraFacingIgnorantModeGroupState(String modeGroupState) {
        return "vlog_mode_group_state".equals(modeGroupState);
    }

    /**
     * True for the three listed mode names, and only while CustUtil reports that vlog mode is
     * unsupported.
     */
    public static boolean isVelsaLiaMode(String modeName) {
        return (("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(modeName)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(modeName)
                || "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(modeName))
                && !CustUtil.isVlogModeSupported());
    }

    /**
     * Tests the plugin's mode switcher group name, not its mode name; a null plugin gives false.
     */
    public static boolean isIntegratedMode(ModePluginWrap modeInfo) {
        if (modeInfo == null) {
            return false;
        }
        return (isIntegratedMode(modeInfo.getModeSwitcherGroupName()));
    }

    /**
     * Needs an exact match on the name of a loaded entry; returns false when the config is missing
     * or the name is empty, and loads the config on the first qualifying call.
     */
    public static boolean isIntegratedMode(String modeName) {
        if(isSupportedIntegrated() && !StringUtil.isEmptyString(modeName)) {
            if(!isMapInitialized) {
                initCustomProductFilterConfig();
            }
            for (ModeBarData modeData : modeIndexList) {
                if (modeData.modeName.equals(modeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for the head of the sorted list. Example: if the config gives Story index 2 and
     * ARLens index 1, the cosplay mode sorts first, and only that name returns true.
     */
    public static boolean isNeedShowToUser(String mode) {
        Log.info(TAG, "isNeedShowToUser " +  mode);
        if(!StringUtil.isEmptyString(mode)) {
            if (!isIntegratedMode(mode)) {
                return false;
            } else {
                return  modeIndexList.size() > 0 && modeIndexList.get(0).getModeName().equals(mode);
            }
        }
        return false;
    }

    public static boolean isSupportCameraSwitchInModeGroup(String currentMode) {
        return ModeUtil.isVlogSingleCameraMode(currentMode) && isCameraFacingIgnorantModeGroupState(PreferencesUtil.getModeGroupStateKey(currentMode));
    }

    /**
     * Support depends only on whether the config path resolves, not on whether its content parsed.
     */
    public static boolean isSupportedIntegrated() {
        return CaptureIntervalUtil.getPath(HW_MIVOVIA_CONFIG_XML).isPresent();
    }

    /**
     * Handles one parser event; only a START_TAG named ModeIndexConfig changes any state.
     */
    private static void parseXml(XmlPullParser xmlPullParser, int eventType) {
        switch (eventType) {
            case XmlPullParser.START_DOCUMENT: {
                Log.info(TAG, "Start parse Capture Delay Time");
                break;
            }
            case XmlPullParser.START_TAG: {
                if ("ModeIndexConfig".equals(xmlPullParser.getName())) {
                    // Elements with no TAG or an unknown TAG are skipped. Example: TAG="ARLens"
                    // index="0" sets the cosplay entry's index to 0 and appends it to the list.
                    String modeIndexKey = xmlPullParser.getAttributeValue(null, "TAG");
                    int modeIndex = SecurityUtil.parseInt(xmlPullParser.getAttributeValue(null, "index"));
                    if (modeIndexKey == null) {
                        break;
                    }
                    ModeBarData modeBarData = integratedModeNameMap.get(modeIndexKey);
                    if (modeBarData == null) {
                        break;
                    }
                    modeBarData.modeIndex = modeIndex;
                    // equals is identity, so this check works because each map value is the same
                    // object every time; a repeated TAG only overwrites the index and does not add
                    // the entry twice.
                    if (!modeIndexList.contains(modeBarData)) {
                        modeIndexList.add(modeBarData);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Walks events until END_DOCUMENT; a caught exception ends the walk early, and entries added
     * before it stay in the list.
     */
    private static void readFilterConfig(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            return;
        }
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                parseXml(xmlPullParser, eventType);
                eventType = xmlPullParser.next();
            }
            Log.info(TAG, "End parse HW_MIVOVIA_CONFIG_XML");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "XmlPullParserException");
        } catch (NumberFormatException e) {
            Log.error(TAG, "Invalid configuration value input.");
        } catch (IOException e) {
            Log.error(TAG, "HW_MIVOVIA_CONFIG_XML.xml IOException");
        }
    }

    /**
     * One slot in the integrated mode bar: a mode name, a string resource for its label, and its
     * position.
     */
    public static class ModeBarData implements Comparable<ModeBarData> {
        private String modeName;
        private int displayNameId;
        private int modeIndex;

        ModeBarData(String modeName,int displayNameId, int modeIndex) {
            this.modeName = modeName;
            this.displayNameId = displayNameId;
            this.modeIndex = modeIndex;
        }


        /**
         * equals and hashCode use object identity, so each shared map value counts as one distinct
         * entry.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        public int getDisplayNameId() {
            return displayNameId;
        }

        public int getModeIndex() {
            return modeIndex;
        }

        public String getModeName() {
            return modeName;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int compareTo(ModeBarData modeData) {
            // Sorts ascending by modeIndex: indexes 2 and 0 give 2 - 0 = 2, so the entry with
            // index 0 comes first.
            return (this.modeIndex - modeData.modeIndex);
        }
    }
}
