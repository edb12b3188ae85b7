/*
 * Holds the static AR mode catalogue and the parsed material lists that the material bar shows.
 * Static blocks fix the mode class groups and two maps from mode class name to a resource key.
 * initArModeRank then builds the mode rank order, the mode entries and their split infos; the
 * first enabled mode is visible and the ones after it are hidden. parseMaterialItems merges
 * network and local materials into the shared materialItems map, which the lookup, favorite and
 * update methods then read or change in place. Path helpers turn a material's photo mode name,
 * type and value into file paths under the app files directory.
 */
package com.huawei.camera2.processer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.plugin.info.SplitInfo;
import com.huawei.camera2.plugin.mode.ModeInfoConstant;
import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArModeInfo;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * material data store class
 *
 */
public class MaterialData {
    /**
     * Appended to the second underscore-separated segment of a material value to name its icon
     * file, as in getVectorMaterialValueName.
     */
    private static final String PNG_SUFFIX = ".png";
    /**
     * Fuzzy matching in isItemMatched ignores value segments of this length or shorter, so a
     * segment needs at least three characters to count.
     */
    private static final int MIN_MATERIAL_ITEM_LENGTH = 2;
    private static final String TAG = MaterialData.class.getSimpleName();
    private static final String COSPLAY_TEC_SUPPORT_INFO = "cosplay_tec_support_info";
    private static final String AR_HUAWEI_BAIDU_DEVELOP_TIP = "ar_huawei_baidu_develop_tip";
    private static final String AR_ANIMOJI_TITLE = "ar_animoji_title";
    /**
     * parseMaterialItems stores a material list only when its first item's photo or video mode
     * name has a non-empty entry here. AnimojiPhotoMode, AR3DAnimojiPhotoMode and both GIF modes
     * have no entry, so lists for them are kept only through their video mode name.
     */
    private static final Map<String, String> MODE_TITLE_MAP = new HashMap<>(30);
    /**
     * Public and mutable; it has one entry for each of the seven photo and seven video mode names
     * below and none for the GIF modes, and several values are empty strings.
     */
    public static final Map<String, String> MODE_SDK_MAP = new HashMap<>(30);
    /**
     * List of AR photo modes
     */
    static final List<String> AR_PHOTO_MODE_GROUP = new ArrayList<>(10);
    /**
     * This list and the GIF list are filled in the next static block and later concatenated into
     * AR_MODE_GROUP.
     */
    private static final List<String> AR_VIDEO_MODE_GROUP = new ArrayList<>(10);
    private static final List<String> AR_GIF_MODE_GROUP = new ArrayList<>(10);

    /**
     * Every member is static, so no instance is ever needed.
     */
    private MaterialData() {}

    static {
        // Names are added in photo, video, GIF order; the AR_MODE_GROUP block further down copies
        // these lists, so it must stay after this block in the source.
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.ar.ARCartoonPhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.argesture.ARGesturePhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.animoji.AnimojiPhotoMode");
        AR_PHOTO_MODE_GROUP.add("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.ar.AR3DObjectVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.ar.ARCartoonVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.argesture.ARGestureVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.animoji.AnimojiVideoMode");
        AR_VIDEO_MODE_GROUP.add("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
        AR_GIF_MODE_GROUP.add("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode");
        AR_GIF_MODE_GROUP.add("com.huawei.camera2.mode.ar.AR3DAnimojiGifMode");
    }

    /**
     * Separate from the AR groups and only exposed through getStoryModeGroup.
     */
    private static final List<String> STORY_MODE_GROUP = new ArrayList<>(10);
    /**
     * Maps a mode name to its rank, with insertion order following the order the init methods
     * visit modes. initArModeRank adds to it, while refreshModeIndex replaces the whole map, so a
     * reference taken earlier from getModeRank keeps the old contents.
     */
    private static LinkedHashMap<String, Integer> modeRank = new LinkedHashMap<>();
    /**
     * Material lists keyed by mode name, written by parseMaterialItems and updateMaterialItems and
     * read by the lookup and favorite methods; the concurrent map covers the map itself, while
     * each stored list is a plain ArrayList.
     */
    private static ConcurrentHashMap<String, List<MaterialItem>> materialItems =
            new ConcurrentHashMap<>(30);
    static {
        STORY_MODE_GROUP.add("com.huawei.camera2.mode.story.StoryMode");
    }

    /**
     * List of ar mode
     */
    private static final List<String> AR_MODE_GROUP = new ArrayList<>(10);

    static {
        // Static initializers run in textual order, so the three group lists are already filled
        // here; AR_MODE_GROUP ends up with 7 photo, 7 video and 2 GIF names, 16 in all.
        AR_MODE_GROUP.addAll(AR_PHOTO_MODE_GROUP);
        AR_MODE_GROUP.addAll(AR_VIDEO_MODE_GROUP);
        AR_MODE_GROUP.addAll(AR_GIF_MODE_GROUP);
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "ar_material_tab_title_3dobject");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.ar.AR3DObjectVideoMode", "ar_material_tab_title_3dobject");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "capture_mode_cosplay");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode", "capture_mode_cosplay");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "cosplay2_desc_Background");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode",
                "cosplay2_desc_Background");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                "ar_material_tab_title_photo");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.ar.ARCartoonVideoMode",
                "ar_material_tab_title_photo");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                "gesture_effects");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.argesture.ARGestureVideoMode",
                "gesture_effects");
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.animoji.AnimojiVideoMode",
                AR_ANIMOJI_TITLE);
        MODE_TITLE_MAP.put("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode",
                AR_ANIMOJI_TITLE);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", AR_HUAWEI_BAIDU_DEVELOP_TIP);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.AR3DObjectVideoMode", AR_HUAWEI_BAIDU_DEVELOP_TIP);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.ARCartoonPhotoMode", AR_HUAWEI_BAIDU_DEVELOP_TIP);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.ARCartoonVideoMode", AR_HUAWEI_BAIDU_DEVELOP_TIP);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", COSPLAY_TEC_SUPPORT_INFO);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode", COSPLAY_TEC_SUPPORT_INFO);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode", COSPLAY_TEC_SUPPORT_INFO);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", COSPLAY_TEC_SUPPORT_INFO);
        MODE_SDK_MAP.put("com.huawei.camera2.mode.argesture.ARGesturePhotoMode", "");
        MODE_SDK_MAP.put("com.huawei.camera2.mode.argesture.ARGestureVideoMode", "");
        MODE_SDK_MAP.put("com.huawei.camera2.mode.animoji.AnimojiPhotoMode", "");
        MODE_SDK_MAP.put("com.huawei.camera2.mode.animoji.AnimojiVideoMode", "");
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode", "");
        MODE_SDK_MAP.put("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", "");
    }

    /**
     * The add helpers append to both lists in step, one split info for each mode entry, so the two
     * lists stay parallel.
     */
    private static final List<ModeEntry> AR_MODE_ENTRIES = new ArrayList<>();
    private static final List<SplitInfo> AR_SPLIT_INFO_LIST = new ArrayList<>();

    /**
     * Translates the short mode name into its plugin name through ModeInfoConstant, passes that to
     * ArUtil.setArModeGroupName, then appends an entry for it. The hide flag is the caller's "an
     * entry was already added" state.
     */
    private static void addModeEntry(String modeName, boolean hide) {
        String modePluginName = ModeInfoConstant.getModePluginName(modeName);
        ArUtil.setArModeGroupName(modePluginName);
        AR_MODE_ENTRIES.add(getArModeEntry(modePluginName, hide));
    }

    private static void addArCosplayModeEntry(boolean hide) {
        addModeEntry("cosplaymode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("cosplaymode", null));
    }

    private static void addArHwCosplayModeEntry(boolean hide) {
        addModeEntry("hwcosplaymode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("hwcosplaymode", null));
    }

    /**
     * Besides the gesture mode entry, whose visibility follows the flag, appends four model
     * entries that are always hidden, each with its own split info, so one call adds five entries
     * and five split infos.
     */
    private static void addArGestureModeEntry(boolean hide) {
        addModeEntry("ARGestureMode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("ARGestureMode", "com.huawei.camera2.mode.argesturemode.Activator"));
        AR_MODE_ENTRIES.add(getArModeEntry("ARGestureModel970", true));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("ARGestureModel970",
                "com.huawei.camera2.mode.argesture.model970.Activator"));
        AR_MODE_ENTRIES.add(getArModeEntry("ARGestureModel980", true));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("ARGestureModel980",
                "com.huawei.camera2.mode.argesture.model980.Activator"));
        AR_MODE_ENTRIES.add(getArModeEntry("ARGestureModel990", true));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("ARGestureModel990",
                "com.huawei.camera2.mode.argesture.model990.Activator"));
        AR_MODE_ENTRIES.add(getArModeEntry("ARGestureModelCpuOnly", true));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("ARGestureModelCpuOnly",
                "com.huawei.camera2.mode.argesture.cpu.Activator"));
    }

    private static void addArObjectModeEntry(boolean hide) {
        // Unlike addModeEntry, this uses the full photo mode class name both as the group name and
        // as the entry name, with no plugin name lookup.
        ArUtil.setArModeGroupName("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode");
        AR_MODE_ENTRIES.add(getArModeEntry("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", hide));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("AR3DObjectMode",
                "com.huawei.camera2.mode.ar3dobjectmode.Activator"));
    }

    private static void addArCartoonModeEntry(boolean hide) {
        ArUtil.setArModeGroupName("com.huawei.camera2.mode.ar.ARCartoonPhotoMode");
        AR_MODE_ENTRIES.add(getArModeEntry("com.huawei.camera2.mode.ar.ARCartoonPhotoMode", hide));
        AR_SPLIT_INFO_LIST.add(new SplitInfo("AR3DObjectMode",
                "com.huawei.camera2.mode.ar3dobjectmode.Activator"));
    }

    private static void addArAnimojiModeEntry(boolean hide) {
        addModeEntry("AnimojiMode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("AnimojiMode",
                "com.huawei.camera2.mode.aranimojimode.Activator"));
    }

    private static void addAr3dAnimojiModeEntry(boolean hide) {
        addModeEntry("AR3DAnimojiMode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("AR3DAnimojiMode",
                "com.huawei.camera2.mode.ar3danimojimode.Activator"));
    }

    private static void addArQmojiModeEntry(boolean hide) {
        addModeEntry("qmojimode", hide);
        AR_SPLIT_INFO_LIST.add(new SplitInfo("qmojimode", null));
    }

    /**
     * getArModeEntry
     *
     * @param modeName modeName
     * @param isHidden isHidden
     * @return ModeEntry
     */
    public static ModeEntry getArModeEntry(String modeName, boolean isHidden) {
        // Every entry gets the same title, description and icon resources and the group
        // "ar_group_state"; only the cosplay photo mode also receives the cosplay video mode as a
        // sub-mode.
        Log.debug(TAG, "getArModeEntry modeName = " + modeName + ", isHide = " + isHidden);
        ModeEntry mode = new ModeEntry(modeName,
                R.string.capture_mode_cosplay2, R.string.mode_desc_cosplay2,
                R.drawable.ic_camera_modes_cosplay).group("ar_group_state");
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)) {
            mode.addSubMode("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
        }
        // Hidden entries are still added to AR_MODE_ENTRIES; callers pass true for every mode
        // after the first one added.
        if (isHidden) {
            mode.hide();
        }
        return mode;
    }

    /**
     * method to get Ar mode group
     *
     * @return return the ar mode group
     */
    public static List<String> getArModeGroup() {
        // Returns the live static list, not a copy, so a caller's changes reach every later
        // reader.
        return AR_MODE_GROUP;
    }

    /**
     * method to get the name of the AR mode group whose materials were loaded
     *
     * @return the group name, empty while none is set
     */
    public static String getsARGroupName() {
        // Reads the name the add helpers pass to ArUtil.setArModeGroupName during initArModeRank.
        return ArUtil.getArModeGroupName();
    }

    /**
     * initialize the AR mode rank and the AR mode entries
     *
     * @param context App context
     */
    public static void initArModeRank(Context context) {
        // The configuration check selects one of two fixed orderings. Both put each visited mode
        // into modeRank whether or not it is enabled, and add entries only for enabled modes.
        if (CustomConfigurationUtil.isDmSupported()) {
            initDmArModeRank(context);
        } else {
            initGeneralArModeRank(context);
        }
    }

    private static void initDmArModeRank(Context context) {
        // modeEntryAdded turns true after the first enabled mode and is passed on as the hide
        // flag, so only that first entry stays visible. Ranks run 0 to 6: AR3DAnimojiVideoMode 0,
        // AnimojiVideoMode 1, ARCartoonPhotoMode 2, AR3DObjectPhotoMode 3, ARGesturePhotoMode 4,
        // CosplayPhotoMode 5, BackgroundPhotoMode 6.
        boolean modeEntryAdded = false;
        final boolean isHide = false;
        int rank = 0;
        // rank++ passes 0 and leaves rank at 1; isHide is false, so the qmoji or 3D entry, if
        // either is enabled, is the visible one.
        if (initAr3dAnimojiMode(context, isHide, rank++)) {
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.animoji.AnimojiVideoMode", rank++);
        if (ArUtil.isAnimojiModeEnabled()) {
            addArAnimojiModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.ar.ARCartoonPhotoMode", rank++);
        if (ArUtil.isArCartoonModeEnabled()) {
            addArCartoonModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", rank++);
        if (ArUtil.isArObjectModeEnabled()) {
            addArObjectModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.argesture.ARGesturePhotoMode", rank++);
        if (ArUtil.isArGestureModeEnabled()) {
            addArGestureModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", rank++);
        // The two cosplay variants exclude each other, and the hw variant wins when both are
        // enabled; modeEntryAdded is not updated here because no entry follows.
        if (ArUtil.isHwCosplayModeEnabled(context)) {
            addArHwCosplayModeEntry(modeEntryAdded);
        } else if (ArUtil.isCosplayModeEnabled(context)) {
            addArCosplayModeEntry(modeEntryAdded);
        } else {
            Log.debug(TAG, "neither cosplay nor hwcosplay");
        }
        // The background photo mode receives only a rank and no entry of its own.
        modeRank.put("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", rank);
    }

    /**
     * Same pattern with fixed ranks: cosplay 0, background 1, AR3DAnimojiVideoMode 2,
     * AnimojiVideoMode 3, cartoon 4, 3D object 5, gesture 6. Here cosplay comes first, so when it
     * is enabled every later entry is hidden. For example, with cosplay off and cartoon and
     * gesture on, the cartoon entry is visible and the gesture entries are hidden.
     */
    private static void initGeneralArModeRank(Context context) {
        final boolean isHide = false;
        // isHide is false, so a cosplay entry is visible; the return value tells whether one was
        // added.
        boolean modeEntryAdded = initArHwCosplayMode(context, isHide, 0);
        modeRank.put("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", 1);
        modeRank.put("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", 2);
        // Qmoji takes precedence over the 3D variant, so at most one of the two entries is added.
        if (ArUtil.isQmojiModeEnabled(context)) {
            addArQmojiModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        } else if (ArUtil.isAr3dAnimojiModeEnabled()) {
            addAr3dAnimojiModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        } else {
            Log.debug(TAG, "initGeneralArModeRank neither QmojiMode nor Ar3dAnimojiMode");
        }
        modeRank.put("com.huawei.camera2.mode.animoji.AnimojiVideoMode", 3);
        if (ArUtil.isAnimojiModeEnabled()) {
            addArAnimojiModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.ar.ARCartoonPhotoMode", 4);
        if (ArUtil.isArCartoonModeEnabled()) {
            addArCartoonModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", 5);
        if (ArUtil.isArObjectModeEnabled()) {
            addArObjectModeEntry(modeEntryAdded);
            modeEntryAdded = true;
        }
        modeRank.put("com.huawei.camera2.mode.argesture.ARGesturePhotoMode", 6);
        if (ArUtil.isArGestureModeEnabled()) {
            addArGestureModeEntry(modeEntryAdded);
        }
    }

    /**
     * The modeEntryAdded parameter is only forwarded as the hide flag. The return value reports
     * whether this call added an entry and does not depend on the parameter.
     */
    private static boolean initArHwCosplayMode(Context context, boolean modeEntryAdded,
            int rank) {
        boolean modeEntryAddedLocal = false;
        // The rank is written before the enabled checks, so the mode is ranked even when neither
        // cosplay variant is available.
        modeRank.put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", rank);
        if (ArUtil.isHwCosplayModeEnabled(context)) {
            modeEntryAddedLocal = true;
            addArHwCosplayModeEntry(modeEntryAdded);
        } else if (ArUtil.isCosplayModeEnabled(context)) {
            modeEntryAddedLocal = true;
            addArCosplayModeEntry(modeEntryAdded);
        } else {
            Log.debug(TAG, "neither cosplay nor hwcosplay");
        }
        return modeEntryAddedLocal;
    }

    private static boolean initAr3dAnimojiMode(Context context, boolean modeEntryAdded, int rank) {
        boolean modeEntryAddedLocal = false;
        // The rank goes under the 3D video mode name whichever of the two variants is enabled.
        modeRank.put("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", rank);
        if (ArUtil.isQmojiModeEnabled(context)) {
            modeEntryAddedLocal = true;
            addArQmojiModeEntry(modeEntryAdded);
        } else if (ArUtil.isAr3dAnimojiModeEnabled()) {
            modeEntryAddedLocal = true;
            addAr3dAnimojiModeEntry(modeEntryAdded);
        } else {
            Log.debug(TAG, "neither QmojiMode nor Ar3dAnimojiMode");
        }
        return modeEntryAddedLocal;
    }

    /**
     * get parse materialItems parseMaterialItems
     *
     * @return ConcurrentHashMap <String, List<MaterialItem>>
     */
    public static ConcurrentHashMap<String, List<MaterialItem>> getMaterialItems() {
        // Returns the shared map itself, so callers may read or change it directly.
        return materialItems;
    }

    /**
     * getModeRank
     *
     * @return Map
     */
    public static LinkedHashMap<String, Integer> getModeRank() {
        // Returns whichever map is current; refreshModeIndex swaps in a new one.
        return modeRank;
    }

    /**
     * parse materialItems parseMaterialItems
     *
     * @param modeName mode name
     */
    public static void parseMaterialItems(String modeName) {
        // Network items come first and local items after them. Only the first item decides the
        // key, so that item is a network one whenever any network items exist.
        List<MaterialItem> itemResult = new ArrayList<>(10);
        // When AppUtil.isInSecurityCamera() is true, network materials are skipped and only local
        // ones are used.
        if (!AppUtil.isInSecurityCamera()) {
            List<MaterialItem> newWorkMaterialItem =
                    NetworkMaterialData.getNewWorkMaterialList(modeName);
            if (newWorkMaterialItem != null) {
                itemResult.addAll(newWorkMaterialItem);
            }
        }
        List<MaterialItem> localMaterialItem = LocalMaterialData.getLocalMaterialList(modeName);
        if (localMaterialItem != null) {
            itemResult.addAll(localMaterialItem);
        }
        // If the first item's photo mode has a title, the list is stored under the modeName
        // argument; otherwise, if its video mode has a title, it is stored under that video mode
        // name. A first item with photo mode AR3DAnimojiPhotoMode (no title) and video mode
        // AR3DAnimojiVideoMode (titled) is stored under the video name. An empty result stores
        // nothing and leaves any earlier entry in place.
        if (photoNameIsValid(itemResult)) {
            Log.debug(TAG, "parseMaterailItems PhotoName is:" + modeName + "value:"
                    + itemResult.get(0).getValue());
            MaterialData.materialItems.put(modeName, itemResult);
        } else if (videoNameIsValid(itemResult)) {
            Log.debug(TAG, "parseMaterailItems VideoName is:" + itemResult.get(0).getVideoModeName()
                    + "value:" + itemResult.get(0).getValue());
            MaterialData.materialItems.put(itemResult.get(0).getVideoModeName(), itemResult);
        } else {
            Log.error(TAG, "Please check the photo name or video name");
        }
    }

    /**
     * The cast holds because the field is created as a HashMap; callers get the live map.
     */
    public static HashMap<String, String> getModeTitleMap() {
        return (HashMap<String, String>) MODE_TITLE_MAP;
    }

    /**
     * Both checks look only at the first item, and a null or empty title lookup counts as invalid.
     */
    private static boolean photoNameIsValid(List<MaterialItem> itemResult) {
        return itemResult != null && itemResult.size() > 0
                && !StringUtil.isEmptyString(itemResult.get(0).getPhotoModeName())
                && !StringUtil.isEmptyString(MODE_TITLE_MAP.get(itemResult.get(0).getPhotoModeName()));
    }

    private static boolean videoNameIsValid(List<MaterialItem> itemResult) {
        return itemResult != null && itemResult.size() > 0
                && !StringUtil.isEmptyString(itemResult.get(0).getVideoModeName())
                && !StringUtil.isEmptyString(MODE_TITLE_MAP.get(itemResult.get(0).getVideoModeName()));
    }

    /**
     * refresh mode index
     */
    public static void refreshModeIndex() {
        // Rebuilds modeRank from ArUtil's mode list, using each element's position as its rank; a
        // null or empty list keeps the current map.
        List<ArModeInfo> infoList = ArUtil.getArModeList();
        if (infoList == null || infoList.size() == 0) {
            return;
        }
        LinkedHashMap<String, Integer> modes = new LinkedHashMap<>();
        int len = infoList.size();
        for (int index = 0; index < len; index++) {
            ArModeInfo mode = infoList.get(index);
            // Elements with a null title are skipped but still use up an index, so titles [A,
            // null, B] give {A=0, B=2}. A repeated title keeps its first insertion position but
            // takes the later index.
            if (mode.getTitle() != null) {
                Log.info(TAG, "getAddListType index= " + index + ", mode = " + mode.getTitle());
                modes.put(mode.getTitle(), index);
            }
        }
        // A whole new map is assigned; the old one is not cleared or refilled.
        modeRank = modes;
    }

    /**
     * get the icon file name of a downloaded cosplay material
     *
     * @param context App context
     * @param item selected material
     * @return name of the first file starting with "video", or empty string
     */
    private static String getCoasplayMaterialIconName(Context context, MaterialItem item) {
        // Only the cosplay photo and 3D photo modes yield a path; for any other mode the path is
        // empty, and so is the returned name.
        String path = getNetworkMaterialStoragePath(context, item);
        if (StringUtil.isEmptyString(path)) {
            Log.warn(TAG, "path is empty. " + path);
            return "";
        }
        File directory = new File(path);
        File[] listFile = directory.listFiles();
        if (listFile == null) {
            Log.warn(TAG, "directory.listFiles is null. " + directory.getPath());
            return "";
        }
        // listFiles gives no guaranteed order, so when several files start with "video" the name
        // returned is not fixed.
        for (File file : listFile) {
            if (file.getName().startsWith("video")) {
                return file.getName();
            }
        }
        return "";
    }

    private static String getVectorMaterialValueName(Context context, MaterialItem materialItem) {
        // Splits the value on underscores and uses the second segment as the icon name:
        // "pack_star_2" gives "<material path>/star.png". A value without a non-empty second
        // segment gives an empty string.
        String[] names = materialItem.getValue().split("_");
        if (names.length > 1 && !StringUtil.isEmptyString(names[1])) {
            return getNetworkMaterialStoragePath(context, materialItem)
                    + File.separator + names[1] + PNG_SUFFIX;
        }
        return "";
    }

    /**
     *  get icon of downloaded material
     * @param context App context
     * @param materialItem selected material
     * @return icon path
     */
    public static String getNetworkMaterialDownloadIconStoragePath(Context context, MaterialItem materialItem) {
        // Null input returns an empty string. photoModeName must not be null, because a switch on
        // a String dereferences it.
        if (materialItem == null || context == null) {
            Log.warn(TAG, "Current materialItem or context is null.");
            return "";
        }
        String photoModeName = materialItem.getPhotoModeName();
        Log.debug(TAG, "photoMode" + photoModeName + ",value:" + materialItem.getValue());
        switch (photoModeName) {
            case "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode":
                // For the hw cosplay variant the icon is named from the value. Otherwise it is the
                // first "video" file found in the material directory, appended to that directory
                // path.
                if (ArUtil.isHwCosplayModeEnabled(context)) {
                    return getVectorMaterialValueName(context, materialItem);
                } else {
                    return getNetworkMaterialStoragePath(context, materialItem)
                            + File.separator + getCoasplayMaterialIconName(context, materialItem);
                }
            // Applies the same rule as getVectorMaterialValueName, written inline.
            case "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode": {
                String[] names = materialItem.getValue().split("_");
                if (names.length > 1 && !StringUtil.isEmptyString(names[1])) {
                    return getNetworkMaterialStoragePath(context, materialItem)
                            + File.separator + names[1] + PNG_SUFFIX;
                }
                break;
            }
            default:
                break;
        }
        return "";
    }

    /**
     * get the material path
     *
     * @param context App context
     * @param materialItem selected material
     * @return material path
     */
    public static String getNetworkMaterialStoragePath(Context context, MaterialItem materialItem) {
        // Picks the relative download directory from the photo mode name. The cosplay photo mode
        // gets arcosplay or cosplaymode, depending on the hw cosplay check, and the 3D photo mode
        // gets arqmoji. Every other mode returns an empty string.
        if (materialItem == null || context == null) {
            Log.warn(TAG, "Current materialItem or context is null.");
            return "";
        }
        String photoModeName = materialItem.getPhotoModeName();
        switch (photoModeName) {
            case "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode":
                if (ArUtil.isHwCosplayModeEnabled(context)) {
                    return getNetworkMaterialStoragePath(context, materialItem,
                            "plugin/arcosplay/download_materials");
                } else {
                    return getNetworkMaterialStoragePath(context, materialItem,
                            "plugin/cosplaymode/download_materials");
                }
            case "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode":
                return getNetworkMaterialStoragePath(context, materialItem,
                        "plugin/arqmoji/download_materials");
            default:
                break;
        }
        return "";
    }

    /**
     * get the unzip path of a downloaded material under the given relative download path
     *
     * @param context App context
     * @param materialItem selected material
     * @param downloadPath download path relative to the files directory
     * @return material path, or empty string if the unzipped material does not exist
     */
    private static String getNetworkMaterialStoragePath(Context context, MaterialItem materialItem,
            String downloadPath) {
        // Existence is checked under the storage path for the photo mode, first with the item type
        // as a subdirectory and then without it; the returned path is built from downloadPath
        // instead. With files dir F, downloadPath "plugin/arqmoji/download_materials", type T and
        // value V, the result is F/plugin/arqmoji/download_materials/unzip/T/V if the first check
        // passes, or .../unzip/V if only the second does.
        String value = materialItem.getValue();
        String photoModeName = materialItem.getPhotoModeName();
        String storagePath = context.getFilesDir() + File.separator
                + NetworkMaterialData.getStoragePathByMode(photoModeName);
        if (ArMaterialUtil.isUnzipMaterialExist(value, storagePath, materialItem.getType(), context)) {
            return context.getFilesDir() + File.separator + downloadPath + File.separator + "unzip"
                    + File.separator + materialItem.getType() + File.separator + value;
        }
        if (ArMaterialUtil.isUnzipMaterialExist(value, storagePath, "", context)) {
            return context.getFilesDir() + File.separator + downloadPath + File.separator + "unzip"
                    + File.separator + value;
        }
        return "";
    }

    /**
     * Fuzzy match between a split selected value and a stored item value. names[0] must equal
     * "video" exactly, and some later segment longer than two characters must occur, ignoring
     * case, in the item value from its first underscore on.
     */
    private static boolean isItemMatched(String[] names, String name) {
        int len = names.length;
        // The substring keeps the underscore itself, and a name without one is compared whole. For
        // example, names ["video","beach","ab"] against "pack_Beach01": itemName "_Beach01"
        // contains "beach" (5 chars), so it matches, whereas "ab" alone is too short.
        int startIndex = name.contains("_") ? name.indexOf("_") : 0;
        String itemName = name.substring(startIndex);
        if (len <= 0 || names[len - 1] == null
                || !"video".equals(names[0])) {
            return false;
        }
        for (int item = 1; item < len; item++) {
            // compare file names case-insensitively
            if (itemName.toLowerCase(Locale.ENGLISH).contains(names[item].toLowerCase(Locale.ENGLISH))
                    && names[item].length() > MIN_MATERIAL_ITEM_LENGTH) {
                return true;
            }
        }
        return false;
    }

    /**
     * select from local and online download materials to show on the material bar
     *
     * @param value the value of selected material
     * @return MaterialItem
     */
    public static MaterialItem getMaterialItemByValue(@NonNull String value) {
        Log.info(TAG, "getMaterialItemByValue");
        // An empty value returns null at once; the @NonNull contract covers null.
        if ("".equals(value) || null == materialItems) {
            return null;
        }
        // Entries are visited in ConcurrentHashMap iteration order, which is unspecified. If
        // several modes' lists match the same value, which item comes back is not fixed.
        Iterator map = materialItems.entrySet().iterator();
        Log.debug(TAG, "addMaterialToProcesser, going");
        while (map.hasNext()) {
            Object entry = map.next();
            if (!(entry instanceof Map.Entry)) {
                continue;
            }
            List<MaterialItem> items = ((Map.Entry<String, List<MaterialItem>>) entry).getValue();
            // Each item is tried for an exact value match before the fuzzy match, and the first
            // hit ends the search.
            for (MaterialItem item : items) {
                if (value.equals(item.getValue())) {
                    return item;
                }
                String[] names = value.split("_");
                if (isItemMatched(names, item.getValue())) {
                    return item;
                }
            }
        }
        Log.debug(TAG, "getMaterialByValue return null");
        return null;
    }

    /**
     * get the favorite materials stored in the database
     *
     * @return list of favorite materials without duplicates
     */
    public static List<MaterialItem> getFavoriteItemList() {
        // Favorite values come from the database in its order. Each is resolved against the
        // currently parsed lists, so a favorite whose material is not parsed yet is dropped.
        List<String> favoriteCollection = DbManager.getInstance(AppUtil.getContext()).getFavoriteColletion();
        List<MaterialItem> favoriteItems = new ArrayList<>(10);
        for (String value : favoriteCollection) {
            MaterialItem item = getMaterialItemByValue(value);
            // The contains check drops an item reached through two stored values, for example two
            // values that both fuzzy-match it.
            if (item == null || favoriteItems.contains(item)) {
                continue;
            }
            favoriteItems.add(item);
        }
        return favoriteItems;
    }

    /**
     * get download status
     * @param materialItem material selected
     * @param modeName mode name
     */
    public static void updateMaterialItems(MaterialItem materialItem,
                                           String modeName, boolean isLocal) {
        // A null or empty modeName, a mode without a list, or no item with an equal value all
        // leave the map unchanged.
        if (materialItem == null || modeName == null) {
            Log.warn(TAG, "updateMaterialItems : materialItem or modeName is null");
            return;
        }
        if (StringUtil.isEmptyString(modeName)) {
            Log.warn(TAG, "updateMaterialItems : modeName empty");
            return;
        }
        List<MaterialItem> materialItemList = materialItems.get(modeName);
        if (materialItemList != null) {
            for (int index = 0; index < materialItemList.size(); index++) {
                // Only the first item with an equal value is replaced. The argument itself is
                // marked with isLocal and a false load status and then stored, so the caller's
                // object becomes the one in the list.
                if (materialItemList.get(index).getValue().equals(materialItem.getValue())) {
                    Log.debug(TAG, "updateMaterialItems :set materialItem : index ="
                            + index + "materialItem =" + materialItem.toString());
                    materialItem.setLocal(isLocal);
                    materialItem.setItemLoadStatus(false);
                    materialItems.get(modeName).set(index, materialItem);
                    return;
                }
            }
        }
    }

    /**
     * AR Mode Entry 包含的子模式集合
     * @return modeEntry
     */
    public static List<ModeEntry> getModeEntries() {
        // Live list in the order initArModeRank added the entries, hidden ones included.
        return AR_MODE_ENTRIES;
    }

    /**
     * 当前窗口模式下，根据具体模式CosplayPhotoMode判断是否支持展示收藏
     * @return boolean
     */
    public static boolean isFavoriteEnable() {
        // Favorites need three things: the cosplay preset, no hide-my-favorite configuration, and
        // a material list stored under the cosplay photo mode name. If any is missing the result
        // is false.
        if (materialItems == null) {
            return false;
        }
        if (ArUtil.isCosplayModePreset() == false) {
            return false;
        }
        if (CustomConfigurationUtilHelper.isNeedHideMyFavorite()) {
            return false;
        }
        Iterator map = materialItems.entrySet().iterator();
        while (map.hasNext()) {
            Object key = ((Map.Entry) map.next()).getKey();
            if (!(key instanceof String)) {
                return false;
            }
            if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * AR Mode Entry 包含的子模式集合
     * @return spliteInfo
     */
    public static List<SplitInfo> getSplitInfos() {
        // Live list parallel to AR_MODE_ENTRIES, filled by the same add helpers.
        return AR_SPLIT_INFO_LIST;
    }

    /**
     * Story mode group
     *
     * @return STORY_MODE_GROUP
     */
    public static List<String> getStoryModeGroup() {
        // Live list holding the single story mode name.
        return STORY_MODE_GROUP;
    }
}
