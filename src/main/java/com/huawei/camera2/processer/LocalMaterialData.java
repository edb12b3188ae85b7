/*
 * Builds, caches and filters the per-photo-mode lists of local materials, which are directories on
 * disk whose names hold a leading part, an underscore and the material name. initLocalMaterialList
 * scans and sorts the given paths, drops folders that are excluded or have no thumbnail, and
 * stores the resulting MaterialItem list in the static localMaterialItems map under the photo mode
 * name. addPluginMaterialList appends to that same entry, so it must run after
 * initLocalMaterialList, whose put replaces the entry. getLocalMaterialList reads the entry,
 * applies mode-specific handling (gallery-pick and imported items for background mode, regional
 * removal for cosplay and animoji) and then removes taboo items by a bitmask. isLocal reads
 * presetDeleteMaterials, so initPresetDeleteMaterialsList should run before items are built.
 */
package com.huawei.camera2.processer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * just for local material
 */
public class LocalMaterialData {
    /**
     * This is the mode distingush string for huawei sdk provider
     */
    public static final String HUAWEI_SDKPROVIDER = "huawei_sdkprovider";

    /**
     * This is the mode distingush string for cosplay sdk provider
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("MS_MUTABLE_COLLECTION")
    public static final String COSPLAY_SDKPROVIDER = MaterialData.MODE_SDK_MAP.get(
            "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");

    /**
     * The action to bring up the gallery for picking an image
     */
    public static final String ACTION_PICK_IMAGE_FROM_GALLERY = "pick_from_gallery";

    /**
     * Provider string of the AR 3D object mode, taken from MaterialData.MODE_SDK_MAP.
     * getTipPicture and icContainMusic compare an item's provider against it.
     */
    private static final String AR3DOBJECT_SDKPROVIDER = MaterialData.MODE_SDK_MAP.get(
            "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode");

    /**
     * Substrings removed from background-mode item values outside the Chinese zone by
     * removeMaterialItemsByValue. Both the underscore and camel-case spellings are listed so that
     * either naming of a value matches.
     */
    private static final List<String> BACKGROUND_VALUES_EXCLUDE_IN_OVERSEA = new ArrayList<>(Arrays.asList(
            "video_mv_comic2",
            "video_mv_xiaofu",
            "videoMvXiaofu",
            "videoMvComic2"
    ));

    /**
     * Sticker values removed from cosplay-mode items outside the Chinese zone. It is a mutable
     * ArrayList because the static initializer may append to it.
     */
    private static final List<String> STICKER_VALUE_EXCLUDE_IN_OVERSEA = new ArrayList<>(Arrays.asList(
            "video_niannianyouyu",
            "videoNiannianyouyu",
            "video_bainiangirl",
            "videoBainiangirl",
            "video_tornado",
            "videoTornado"
    ));
    /**
     * hasMusic requires the part after the underscore in a folder name to end with this text.
     */
    private final static String MATERIAL_MUSIC_SUFFIX = "music";

    /**
     * Appended to folder path plus short name to locate the icon and tip images.
     */
    private final static String MATERIAL_THUMBNAIL_SUFFIX = ".png";

    /**
     * Separates the leading part of a material folder name from the material name, e.g. "02" and
     * "hashiqi" in "02_hashiqi".
     */
    private final static String SPLIT_SIG = "_";

    /**
     * Appended to the short name to find the tip image; images whose name contains it are not
     * rescaled in getTipPicture.
     */
    private final static String TIP_SIG = "_tip";

    private final static String PATH_SIG = "/";

    private static final int INVALID_INDEX = -1;

    /**
     * Exact number of underscore parts hasMusic accepts and the minimum initLocalMaterialList
     * needs; getItemValueName also divides it by itself to get an offset of 1.
     */
    private static final int SPLIT_SIG_MIN_LENGTH = 2;
    /**
     * Edge length in dp of the square icon; it is converted to pixels with AppUtil.dpToPixel
     * before decoding and scaling.
     */
    private static final int LAYOUT_DIMENSION = 44;

    private final static String TAG = LocalMaterialData.class.getSimpleName();

    /**
     * Orders files by name with String.compareTo, so "01_a" sorts before "02_b", which fixes both
     * list order and the 1-based index in each item description. A null operand is logged and
     * treated as equal.
     */
    private static final Comparator<File> NAME_ORDER = new Comparator() {

        @Override
        public int compare(Object paramLHS, Object paramRHS) {
            File lhs = (File) paramLHS;
            File rhs = (File) paramRHS;
            if (lhs == null || rhs == null) {
                Log.error(TAG, "compare objects is null");
                return 0;
            }
            return lhs.getName().compareTo(rhs.getName());
        }
    };
    /**
     * Cache keyed by full photo mode class name. initLocalMaterialList replaces an entry,
     * addPluginMaterialList appends to it, and specialHandleForBackgroundMode changes the
     * background entry in place.
     */
    private static Map<String, CopyOnWriteArrayList<MaterialItem>> localMaterialItems = new HashMap<>(10);
    /**
     * Values read from DbManager by initPresetDeleteMaterialsList; a folder name found here makes
     * isLocal return false. It stays null until that method runs with a non-null context.
     */
    private static List<String> presetDeleteMaterials;

    /**
     * Taboo keys are grouped by decimal magnitude: bit 0 of the ability value selects keys whose
     * integer quotient by 10 is 1 (10–19), and bit 1 selects keys whose quotient by 100 is 1
     * (100–199).
     */
    private static final int POWER_BASE = 10;
    /**
     * Maps each taboo key to the material name that follows the first underscore in an item value.
     */
    private static Map<Integer, String> tabooDataMap = new HashMap<>(30);
    private static final int HUAWEI_TABOO_MATERIAL_HASHIQI = 10;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOWINTERDOG = 11;
    private static final int HUAWEI_TABOO_MATERIAL_MAO = 100;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOMVDONGWUYUAN = 101;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOMVLIUXINGYU = 102;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOCHERRYFOX = 103;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOMULTIGRIDZUANSHIMAOTU = 104;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOSATANCAT = 105;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOGUANGMAO = 106;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOCATS = 107;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOWINTERCAT = 108;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOMAOMV = 109;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOHANDPAINTCAT = 110;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEONIANNIANYOUYU = 111;
    private static final int HUAWEI_TABOO_MATERIAL_VIDEOCAT = 112;

    /**
     * Number of low bits of the ability value that removeTabooMaterialFromList inspects.
     */
    private static final int HUAWEI_TABOO_TYPE_NUMBER = 2;


    static {
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_HASHIQI, "hashiqi");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOWINTERDOG, "videoWinterDog");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_MAO, "mao");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOMVDONGWUYUAN, "videoMvDongwuyuan");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOMVLIUXINGYU, "videoMvLiuxingyu");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOCHERRYFOX, "videoCherryfox");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOMULTIGRIDZUANSHIMAOTU,
                "videoMultiGridZuanshimaotu");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOSATANCAT, "videoSatancat");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOGUANGMAO, "videoGuangmao");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOCATS, "videoCats");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOWINTERCAT, "videoWinterCat");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOMAOMV, "videoMaonv");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOHANDPAINTCAT, "videoHandpaintcat");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEONIANNIANYOUYU, "videoNiannianyouyu");
        tabooDataMap.put(HUAWEI_TABOO_MATERIAL_VIDEOCAT, "videoCat");

        // Without cosplay face changing, the lianpu stickers are also removed outside the Chinese
        // zone.
        if (!ArUtil.isCosplayFaceChangingEnabled()) {
            STICKER_VALUE_EXCLUDE_IN_OVERSEA.addAll(Arrays.asList(
                    "video_lianpu",
                    "videoLianpu"));
        }

    }

    private LocalMaterialData() {
    }

    /**
     * Takes the last path segment and accepts only exactly two underscore parts with the second
     * ending in "music". For example, "/x/01_dancemusic" gives ["01","dancemusic"], which is true,
     * while "/x/01_a_music" gives three parts, which is false.
     */
    private static boolean hasMusic(String path) {
        String[] tempStr = path.split(PATH_SIG);
        if (tempStr.length < 1) {
            return false;
        }
        String[] fileStr = tempStr[tempStr.length - 1].split(SPLIT_SIG);
        return (fileStr.length == SPLIT_SIG_MIN_LENGTH && fileStr[1].endsWith(MATERIAL_MUSIC_SUFFIX));
    }

    /**
     * Merges the entries of all paths and sorts them by name with NAME_ORDER.
     */
    private static List<File> getAllMaterialList(List<String> pathList) {
        List<File> files = getMaterialFileList(pathList);
        Collections.sort(files, NAME_ORDER);
        return files;
    }

    /**
     * mkdirs returns false both when the directory already exists and when it cannot be created,
     * and the File is returned in either case. Callers rely on listFiles returning null when the
     * directory is absent.
     */
    public static File getImportedMaterialsDirectory(@NonNull Context context) {
        File directory = new File(context.getFilesDir(), "plugin/cosplaymode/imported_bg_materials");
        if (!directory.mkdirs()) {
            Log.error(TAG, "getImportedMaterialsDirectory mkdirs failed " + directory.getPath());
        }
        return directory;
    }

    /**
     * Returns the text after the first underscore, since the offset SPLIT_SIG_MIN_LENGTH /
     * SPLIT_SIG_MIN_LENGTH is 1. For example, "02_mao" becomes "mao". A null value or one with no
     * underscore yields a single space, which matches no taboo name.
     */
    private static String getItemValueName(String value) {
        if (value == null) {
            return " ";
        }
        int firstSignIndex = value.indexOf(SPLIT_SIG);
        if (firstSignIndex == INVALID_INDEX || firstSignIndex == value.length()) {
            Log.debug(TAG, "the list of itemvalue's name should be check");
            return " ";
        }
        return value.substring(firstSignIndex + SPLIT_SIG_MIN_LENGTH / SPLIT_SIG_MIN_LENGTH);
    }

    /**
     * Returns null if the mode was never initialised. Background mode changes the cached list in
     * place and returns a copy; cosplay, animoji and any taboo removal also return copies. Other
     * modes with a negative ability value get the cached list object itself.
     */
    public static List<MaterialItem> getLocalMaterialList(String photoModeName) {
        CopyOnWriteArrayList<MaterialItem> materialItems = localMaterialItems.get(photoModeName);
        if ("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(photoModeName)) {
            materialItems = specialHandleForBackgroundMode(materialItems);
        } else if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(photoModeName)) {
            materialItems = specialHandleForCosplayMode(materialItems);
        } else if ("com.huawei.camera2.mode.animoji.AnimojiPhotoMode".equals(photoModeName) ||
                "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(photoModeName)) {
            materialItems = specialHandleForAnimojiMode(materialItems);
        } else {
            Log.debug(TAG, "neither cosplay nor 3Dqmoji");
        }

        // Bitmask of taboo groups; a negative value turns taboo removal off.
        int abilityValue = CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext());
        if (abilityValue >= 0 && materialItems != null) {
            materialItems = removeTabooMaterialFromList(materialItems, abilityValue);
        }
        return materialItems;
    }

    /**
     * Each path's entries are passed through CollectionUtil.subtraction against the files gathered
     * so far before being appended. A null or empty path list gives an empty, never null, list.
     */
    @NonNull
    private static List<File> getMaterialFileList(List<String> pathList) {
        List<File> lists = new ArrayList<>(10);
        if (pathList == null || pathList.size() == 0) {
            return lists;
        }
        for (String path : pathList) {
            List<File> subFiles = CollectionUtil.subtraction(getMaterialListInPath(path), lists);
            lists.addAll(subFiles);
        }
        return lists;
    }

    /**
     * A name is given only for directories; plain files and null give null, so they never take
     * part in exclusion matching.
     */
    private static String getMaterialFileName(File file) {
        if (file == null || !file.isDirectory()) {
            return null;
        }

        return file.getName();

    }

    /**
     * Lists the direct children of one path. An empty path, or a path that listFiles cannot read
     * (it returns null), gives an empty list. Otherwise the result is a fixed-size view over the
     * array.
     */
    private static List<File> getMaterialListInPath(String path) {
        List<File> filterListsDirName = new ArrayList<>(10);
        if (StringUtil.isEmptyString(path)) {
            Log.error(TAG, "path is empty. " + path);
            return filterListsDirName;
        }

        File directory = new File(path);
        File[] val = directory.listFiles();
        if (val == null) {
            Log.warn(TAG, "directory.listFiles is null. " + directory.getPath());
            return filterListsDirName;
        }

        filterListsDirName = Arrays.asList(val);
        return filterListsDirName;
    }

    /**
     * Returns the directory name after the first underscore, e.g. "03_hashiqi" gives "hashiqi".
     * Exclusion therefore matches by material name whatever the leading part is. Files and names
     * without an underscore give null.
     */
    private static String getMaterialName(File file) {
        // filename is empty
        String fileName = getMaterialFileName(file);
        if (StringUtil.isEmptyString(fileName)) {
            return null;
        }

        // no _
        int start = fileName.indexOf(SPLIT_SIG);
        if (start == INVALID_INDEX) {
            return null;
        }
        return fileName.substring(fileName.indexOf(SPLIT_SIG) + 1);
    }

    /**
     * Resolves a path to a full mode name through its last segment; an empty segment gives "".
     */
    public static String getPhotoModeName(String path) {
        String photoModeNameSimple = getShortModeNameByPath(path);

        if (StringUtil.isEmptyString(photoModeNameSimple)) {
            return "";
        }

        return getPhotoModeNameByShortName(photoModeNameSimple);
    }

    /**
     * Returns the first entry of MaterialData.AR_PHOTO_MODE_GROUP that contains the short name as
     * a substring. A short name found in several entries resolves by group order, and one found in
     * none gives "".
     */
    public static String getPhotoModeNameByShortName(@NonNull String photoModeNameSimple) {
        for (String name : MaterialData.AR_PHOTO_MODE_GROUP) {
            if (name.contains(photoModeNameSimple)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Falls back to HUAWEI_SDKPROVIDER when the mode has no entry in MODE_SDK_MAP or maps to an
     * empty string.
     */
    @NonNull
    private static String getSdkProvider(String modeName) {
        String sdkProvider = HUAWEI_SDKPROVIDER;
        Set<String> modeSet = MaterialData.MODE_SDK_MAP.keySet();
        if (modeSet.contains(modeName)) {
            String tempSdk = MaterialData.MODE_SDK_MAP.get(modeName);
            if (!StringUtil.isEmptyString(tempSdk)) {
                sdkProvider = tempSdk;
            }
        }
        return sdkProvider;
    }

    /**
     * String.split drops trailing empty strings, so "a/b/" gives "b" and "/" splits into zero
     * parts, giving "".
     */
    public static String getShortModeNameByPath(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.split(PATH_SIG);
        if (parts.length == 0) {
            return "";
        }
        return parts[parts.length - 1];
    }

    /**
     * Looks for "<folder>/<shortName>.png". Tip names for the AR 3D object and cosplay providers
     * always return null, so their items carry no tip picture. A missing file also gives null,
     * which makes initLocalMaterialList skip the item when the icon is absent. Non-tip images are
     * scaled to the square icon size; tip images keep their decoded size.
     */
    @TargetApi(4)
    private static Drawable getTipPicture(String path, String shortName, String iSdkProvider) {
        if (shortName.contains(TIP_SIG) && (AR3DOBJECT_SDKPROVIDER.equals(iSdkProvider)
                || COSPLAY_SDKPROVIDER.equals(iSdkProvider))) {
            return null;
        }
        String filepath = path + PATH_SIG + shortName + MATERIAL_THUMBNAIL_SUFFIX;
        if (!new File(filepath).exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = AppUtil.dpToPixel(LAYOUT_DIMENSION);
        options.outHeight = AppUtil.dpToPixel(LAYOUT_DIMENSION);
        // decodeFile may return null for a file it cannot read; no picture is returned then.
        Bitmap tempBitmap = BitmapFactory.decodeFile(filepath, options);
        if (tempBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        if (!shortName.contains(TIP_SIG)) {
            bitmap = zoomBitmap(tempBitmap, AppUtil.dpToPixel(LAYOUT_DIMENSION), AppUtil.dpToPixel(LAYOUT_DIMENSION));
        } else {
            bitmap = tempBitmap;
        }

        return new BitmapDrawable(AppUtil.getContext().getResources(), bitmap);

    }

    /**
     * Only the cosplay provider can report music. With cosplay mode enabled, it searches the
     * folder tree for an mp3; otherwise it relies on the folder name ending in "music".
     */
    private static boolean icContainMusic(String path, String iSdkProvider) {
        if (AR3DOBJECT_SDKPROVIDER.equals(iSdkProvider)) {
            return false;
        } else if (COSPLAY_SDKPROVIDER.equals(iSdkProvider)) {
            if (ArUtil.isCosplayModeEnabled()) {
                return isMp3(new File(path));
            } else {
                return hasMusic(path);
            }
        } else {
            return false;
        }
    }

    /**
     * Example: folder "02_hashiqi" splits into ["02","hashiqi"], so the icon is
     * "…/02_hashiqi/hashiqi.png" and the tip is "hashiqi_tip.png". The item value is the whole
     * folder name. Folders without an underscore or without the icon are skipped. The description
     * index uses materialItems.size() + 1, so numbering counts only added items.
     */
    public static void initLocalMaterialList(List<String> pathList, List<String> excludePathList, String photoModeName,
            String videoModeName) {
        List<File> allPaths = getAllMaterialList(pathList);
        List<File> excludePaths = getMaterialFileList(excludePathList);
        CopyOnWriteArrayList<MaterialItem> materialItems = new CopyOnWriteArrayList<>();
        for (File file : allPaths) {
            if (!file.isDirectory()) {
                continue;
            }
            String sdkProvider = getSdkProvider(photoModeName);
            String shortName = file.getName();
            Log.debug(TAG, "add file " + shortName);
            String arr[] = shortName.split(SPLIT_SIG);
            if (arr.length < SPLIT_SIG_MIN_LENGTH) {
                continue;
            }
            shortName = arr[1];
            // Matching is by name after the first underscore, so "05_mao" is skipped if any
            // exclude path holds a folder like "01_mao".
            if (isContainsMaterial(excludePaths, file)) {
                Log.error(TAG, shortName + " is disabled");
                continue;
            }

            Drawable iconId = getTipPicture(file.getPath(), shortName, sdkProvider);
            if (iconId == null) {
                continue;
            }
            boolean isMusic = icContainMusic(file.getPath(), sdkProvider);
            Drawable tipPic = getTipPicture(file.getPath(), shortName + TIP_SIG, sdkProvider);
            // Local status is checked on the full folder name. Deletion is allowed only for local
            // items in a mode that isDeletable accepts.
            boolean isLocal = isLocal(file.getName());
            boolean isDeletable = isLocal && isDeletable(photoModeName);

            MaterialItem tempMaterialItem = new MaterialItem();
            tempMaterialItem
                    .setIconId(iconId)
                    .setValue(file.getName())
                    .setDesc(String.format(Locale.ENGLISH, AppUtil.getContext().getString(R.string.ar_material_item_ccav_index),
                            materialItems.size() + 1))
                    .setTipPic(tipPic)
                    .setMusic(isMusic)
                    .setDeletable(isDeletable)
                    .setLocal(isLocal)
                    .setSdkProvider(sdkProvider)
                    .setPhotoModeName(photoModeName)
                    .setVideoModeName(videoModeName)
                    .setLocalPath(file.getPath());
            materialItems.add(tempMaterialItem);
        }
        Log.debug(TAG, new StringBuilder().append("initLocalMaterialList photoModeName : items.size = ").append
                (photoModeName).append(" : ").append(materialItems.size()).toString());
        // Replaces any earlier entry, including plugin items added before, so
        // addPluginMaterialList must be called after this.
        localMaterialItems.put(photoModeName, materialItems);
    }

    /**
     * Adds the materials a plugin supplies to the local materials of its photo mode, after the
     * preset ones; a material already listed is not added again.
     *
     * @param pluginMaterials the plugin's materials
     * @param photoModeName the photo mode they belong to
     */
    public static void addPluginMaterialList(List<MaterialItem> pluginMaterials, String photoModeName) {
        if (pluginMaterials == null || photoModeName == null) {
            return;
        }
        CopyOnWriteArrayList<MaterialItem> materialItems = localMaterialItems.get(photoModeName);
        if (materialItems == null) {
            materialItems = new CopyOnWriteArrayList<>();
            localMaterialItems.put(photoModeName, materialItems);
        }
        for (MaterialItem item : pluginMaterials) {
            // Each added item is checked against the growing list, so repeated values within
            // pluginMaterials are also added only once.
            if (item != null && !judgeItemIsInList(item.getValue(), materialItems)) {
                materialItems.add(item);
            }
        }
        Log.debug(TAG, "addPluginMaterialList " + photoModeName + " : items.size = " + materialItems.size());
    }

    /**
     * Puts the imported background materials into the cached background list, before its
     * gallery-pick entry, as getLocalMaterialList does for that mode.
     */
    public static void addImportedMaterialToList() {
        CopyOnWriteArrayList<MaterialItem> materialItems =
                localMaterialItems.get("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
        if (materialItems == null) {
            Log.debug(TAG, "addImportedMaterialToList: no background materials");
            return;
        }
        // The returned copy is ignored, so only the in-place changes reach the cache: removal of
        // deleted imports, the gallery-pick item and the newly imported items. The regional
        // filtering in the copy is not kept.
        specialHandleForBackgroundMode(materialItems);
    }

    public static void initPresetDeleteMaterialsList(Context context) {
        if (context == null) {
            return;
        }

        // A null context leaves the previous list unchanged.
        presetDeleteMaterials = DbManager.getInstance(context).getPresetDeleteColletion();
    }

    /**
     * A file whose name has no underscore has a null material name, and equals(null) is false, so
     * it is never reported as excluded.
     */
    private static boolean isContainsMaterial(List<File> excludeFiles, File file) {
        String materialName = getMaterialName(file);

        for (File excludeFile : excludeFiles) {
            String excludeMaterialName = getMaterialName(excludeFile);
            if (StringUtil.isEmptyString(excludeMaterialName)) {
                continue;
            }
            if (excludeMaterialName.equals(materialName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for the four listed modes, true for 3D animoji only while Qmoji mode is
     * enabled, and false for any other mode or for null.
     */
    public static boolean isDeletable(String modeName) {
        if (modeName == null) {
            return false;
        }
        if ("com.huawei.camera2.mode.ar.AR3DObjectPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.ar.ARCartoonPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)) {
            return true;
        }
        Context context = AppUtil.getContext();
        return "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(modeName) && ArUtil.isQmojiModeEnabled(context);
    }

    /**
     * exist local background material
     *
     * @return true if the background mode has local material items
     */
    public static boolean isExistBackgroundLocalMaterial() {
        List<MaterialItem> materialItems = localMaterialItems.get(
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
        return !(materialItems == null || materialItems.size() == 0);

    }

    /**
     * When isListEmpty reports the preset-deleted list empty, every value counts as local;
     * otherwise a value is local unless the list contains it.
     */
    private static boolean isLocal(String value) {
        return ArMaterialUtil.isListEmpty(presetDeleteMaterials) || !presetDeleteMaterials.contains(value);
    }

    /**
     * search the folder and its sub folders for an mp3 file
     *
     * @param dir folder
     * @return true is has mp3
     */
    public static boolean isMp3(File dir) {
        // Recurses into subfolders and matches ".mp3" anywhere in a file name, so "a.mp3.bak" also
        // counts. An unreadable folder contributes false.
        if (dir == null) {
            Log.error(TAG, "hasMp3: dir is null!");
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean hasMp3 = false;
        for (File file : files) {
            if (file.isDirectory()) {
                hasMp3 = hasMp3 || isMp3(file);
                continue;
            }
            if (file.getName().contains(".mp3")) {
                hasMp3 = true;
            }
        }
        return hasMp3;
    }

    /**
     * Linear scan comparing item values with equals; this is the duplicate test for plugin,
     * gallery and imported items.
     */
    private static boolean judgeItemIsInList(String itemValueName, CopyOnWriteArrayList<MaterialItem> materialItems1) {

        for (MaterialItem item : materialItems1) {
            if (item.getValue().equals(itemValueName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * get all new files
     *
     * @return materialItems
     */
    public static List<MaterialItem> refreshAddedMaterials() {
        // Builds a fresh list on each call from the imported directory. It returns null when there
        // is no context or the directory cannot be listed. Each value is the absolute material
        // path, which lets removeDeletedImportedItems recognise these items by their directory.
        Context context = AppUtil.getContext();
        if (context == null) {
            return null;
        }
        Log log = Log.begin(TAG, "refreshAddedMaterials");
        List<MaterialItem> cosplayBackgroundImportedItems = new ArrayList<>(10);
        File directory = getImportedMaterialsDirectory(context);
        File[] files = directory.listFiles();
        if (files == null) {
            Log.warn(TAG, "directory.listFiles is null. " + directory.getPath());
            log.end();
            return null;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.endsWith(".thumbnail")) {
                continue;
            }
            // Strips the 10 characters of ".thumbnail", e.g. "sky.jpg.thumbnail" gives "sky.jpg";
            // a thumbnail whose material file is missing is skipped.
            String materialName = fileName.substring(0, fileName.length() - 10);
            File materialFile = new File(directory, materialName);
            if (!materialFile.exists()) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Drawable iconId = new BitmapDrawable(context.getResources(), bitmap);
            MaterialItem tempMaterialItem = new MaterialItem();
            tempMaterialItem
                    .setIconId(iconId)
                    .setValue(materialFile.getPath())
                    .setDesc(context.getString(R.string.accessibility_cosplay_imported_material))
                    .setTipPic(null)
                    .setMusic(false)
                    .setDeletable(true)
                    .setLocal(true)
                    .setSdkProvider(COSPLAY_SDKPROVIDER)
                    .setPhotoModeName("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode")
                    .setVideoModeName("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
            cosplayBackgroundImportedItems.add(tempMaterialItem);
        }
        Log.debug(TAG, "cosplayBackgroundImportedItems.size() = " + cosplayBackgroundImportedItems.size());
        log.end();
        return cosplayBackgroundImportedItems;
    }

    /**
     * Removes, in place, imported items whose last path segment is no longer in the imported
     * directory; other items are kept. A missing, unreadable or empty directory returns early and
     * leaves the list unchanged.
     */
    private static void removeDeletedImportedItems(Context context, CopyOnWriteArrayList<MaterialItem> materialItems1) {
        Log.debug(TAG, "current item number " + materialItems1.size());
        File importMaterialPath = new File(context.getFilesDir(),
                "plugin/cosplaymode/imported_bg_materials");
        if (!importMaterialPath.exists()) {
            return;
        }

        File[] files = importMaterialPath.listFiles();
        if (files == null) {
            return;
        }

        if (files.length == 0) {
            return;
        }

        List<String> fileNameList = new LinkedList<>();
        // The removeIf lambda reads the collected names through this alias.
        List<String> finalFileNameList = fileNameList;
        for (File file : files) {
            fileNameList.add(file.getName());
        }
        materialItems1.removeIf(materialItem -> {
            String value = materialItem.getValue();
            if (!value.contains("plugin/cosplaymode/imported_bg_materials")) {
                return false;
            }

            // onlye the imported background, can get here.
            String[] names = value.split(PATH_SIG);
            String shortName = null;
            if (names.length > 0) {
                shortName = names[names.length - 1];
            }
            if (shortName == null) {
                return false;
            }
            return !finalFileNameList.contains(shortName);
        });

    }

    /**
     * Deletes every file in the imported directory whose name contains the last segment of path.
     * For ".../sky.jpg", this removes both "sky.jpg" and "sky.jpg.thumbnail". The cache is not
     * touched here; the next background handling drops the item through
     * removeDeletedImportedItems. Only the two background modes act on a path.
     */
    public static void removeImportedMaterialFromList(String path, String modeName) {
        if (path != null && modeName != null) {
            if (modeName.equals("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode")
                    || modeName.equals("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode")) {
                Context context = AppUtil.getContext();
                if (context == null) {
                    return;
                }

                File directory = getImportedMaterialsDirectory(context);
                File[] files = directory.listFiles();
                if (files == null) {
                    return;
                }

                String[] names = path.split(PATH_SIG);
                String requiredName = null;
                if (names.length > 1) {
                    requiredName = names[names.length - 1];
                } else if (names.length == 1) {
                    requiredName = names[0];
                } else {
                    Log.debug(TAG, "parts.length is zero");
                }

                if (requiredName == null) {
                    return;
                }

                for (File file : files) {
                    if (!file.getName().contains(requiredName)) {
                        continue;
                    }
                    if (!file.delete()) {
                        Log.error(TAG, "file delete fail");
                    }
                }
            }
        }
    }

    /**
     * Returns a new list without any item whose text after the first underscore equals an excluded
     * name exactly, e.g. "02_mao" is removed by "mao" but "02_maoxx" is not. The input list is not
     * modified.
     */
    private static CopyOnWriteArrayList<MaterialItem> removeMaterialItemsByName(CopyOnWriteArrayList<MaterialItem>
            materialItems1, List<String> excludeList) {
        CopyOnWriteArrayList<MaterialItem> items = new CopyOnWriteArrayList<>();
        if (materialItems1.size() != 0) {
            items.addAll(materialItems1);
        }
        for (String tabooName : excludeList) {
            for (MaterialItem materialItem : materialItems1) {
                String value = materialItem.getValue();
                if (value != null && getItemValueName(value).equals(tabooName)) {
                    items.remove(materialItem);
                }
            }
        }
        return items;
    }

    /**
     * Matches by substring and removes only the first item containing each excluded string,
     * because of the break. For example, "videoTornado" removes the first such item only. Returns
     * a copy.
     */
    private static CopyOnWriteArrayList<MaterialItem> removeMaterialItemsByValue(CopyOnWriteArrayList<MaterialItem>
            materialItems1, List<String> excludeList) {
        CopyOnWriteArrayList<MaterialItem> items = new CopyOnWriteArrayList<>();
        if (materialItems1.size() != 0) {
            items.addAll(materialItems1);
        }
        for (String tabooName : excludeList) {
            for (MaterialItem materialItem : materialItems1) {
                String value = materialItem.getValue();
                if (value != null && value.contains(tabooName)) {
                    items.remove(materialItem);
                    break;
                }
            }
        }
        return items;
    }

    /**
     * For each set bit among the low two, it collects the names of that decimal group.
     * abilityValue 1 collects hashiqi and videoWinterDog (keys 10–11), 2 collects keys 100–112,
     * and 3 collects both. Key 100 is not in group 0, because 100/10 is 10, not 1. A copy is
     * always returned.
     */
    private static CopyOnWriteArrayList<MaterialItem> removeTabooMaterialFromList(CopyOnWriteArrayList<MaterialItem>
            materialItems1, int abilityValue) {
        List<String> nameValues = new ArrayList<>(Arrays.asList(""));
        boolean ifTaboo;
        for (int index = 0; index < HUAWEI_TABOO_TYPE_NUMBER; index++) {
            ifTaboo = (((abilityValue >> index) & 1) == 1);
            if (!ifTaboo) {
                continue;
            }
            for (Map.Entry<Integer, String> entry : tabooDataMap.entrySet()) {
                if ((int) (entry.getKey() / Math.pow(POWER_BASE, index + 1)) == 1) {
                    List<String> tempNameValue = new ArrayList<>(Arrays.asList(entry.getValue()));
                    nameValues.addAll(tempNameValue);
                }
            }
        }
        materialItems1 = removeMaterialItemsByName(materialItems1, nameValues);
        return materialItems1;
    }

    /**
     * Outside the Chinese zone, items whose value contains "dragon" are dropped; a copy is
     * returned and null is passed through.
     */
    private static CopyOnWriteArrayList<MaterialItem> specialHandleForAnimojiMode(CopyOnWriteArrayList<MaterialItem>
            materialItems) {
        if (materialItems == null) {
            return materialItems;
        }
        CopyOnWriteArrayList<MaterialItem> items = new CopyOnWriteArrayList<>(materialItems);
        for (MaterialItem materialItem : materialItems) {
            String value = materialItem.getValue();
            if (!CustomConfigurationUtil.isChineseZone() && value != null && value.contains("dragon")) {
                items.remove(materialItem);
            }
        }
        return items;
    }

    /**
     * An empty list is returned untouched, so no gallery-pick item is added to it. Otherwise the
     * input itself is changed: deleted imports are removed, the pick item is appended at the end,
     * and new imports are inserted before the last position. For example, [a,b,pick] with imports
     * x and y becomes [a,b,x,pick] and then [a,b,x,y,pick].
     */
    private static CopyOnWriteArrayList<MaterialItem> specialHandleForBackgroundMode(CopyOnWriteArrayList<MaterialItem>
            materialItems1) {
        Context context = AppUtil.getContext();
        if (context == null || materialItems1 == null) {
            return materialItems1;
        }
        if (materialItems1.size() == 0) {
            return materialItems1;
        }
        removeDeletedImportedItems(context, materialItems1);
        MaterialItem temp;
        if (!judgeItemIsInList(ACTION_PICK_IMAGE_FROM_GALLERY, materialItems1)) {
            temp = new MaterialItem();
            temp.setIconId(context.getDrawable(R.drawable.ic_pick))
                    .setValue(ACTION_PICK_IMAGE_FROM_GALLERY)
                    .setDesc(context.getString(R.string.accessibility_cosplay_pick_from_gallery))
                    .setTipPic(null)
                    .setMusic(false)
                    .setDeletable(false)
                    .setLocal(true)
                    .setSdkProvider(COSPLAY_SDKPROVIDER)
                    .setPhotoModeName("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode")
                    .setVideoModeName("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
            materialItems1.add(temp);
        }
        int positionOffset = 0;
        if (judgeItemIsInList(ACTION_PICK_IMAGE_FROM_GALLERY, materialItems1)) {
            positionOffset = 1;
        }
        List<MaterialItem> importedItems = refreshAddedMaterials();
        if (importedItems != null) {
            if (materialItems1.size() - positionOffset >= 0) {
                for (MaterialItem item : importedItems) {
                    if (judgeItemIsInList(item.getValue(), materialItems1)) {
                        continue;
                    }
                    materialItems1.add(materialItems1.size() - positionOffset, item);
                }
            }
        }

        // Copying here keeps the returned list separate from the cache even when no regional
        // filtering runs.
        materialItems1 = new CopyOnWriteArrayList<>(materialItems1);
        if (!CustomConfigurationUtil.isChineseZone()) {
            materialItems1 = removeMaterialItemsByValue(materialItems1, BACKGROUND_VALUES_EXCLUDE_IN_OVERSEA);
        }
        return materialItems1;
    }

    /**
     * Without a context or a list, the input is returned as is; otherwise a copy is returned,
     * filtered outside the Chinese zone.
     */
    private static CopyOnWriteArrayList<MaterialItem> specialHandleForCosplayMode(CopyOnWriteArrayList<MaterialItem>
            materialItems1) {
        CopyOnWriteArrayList<MaterialItem> items;
        Context context = AppUtil.getContext();
        if (context != null && materialItems1 != null) {
            items = new CopyOnWriteArrayList<>(materialItems1);
            if (!CustomConfigurationUtil.isChineseZone()) {
                items = removeMaterialItemsByValue(items, STICKER_VALUE_EXCLUDE_IN_OVERSEA);
            }
            return items;
        } else {
            return materialItems1;
        }

    }

    /**
     * Scales each axis on its own to the exact target, so aspect ratio is not kept. For example, a
     * 200×100 bitmap with a 132-pixel target gets factors 0.66 and 1.32, and createBitmap is asked
     * for filtering.
     */
    private static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int widthImg = bitmap.getWidth();
        int heightImg = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / widthImg);
        float scaleHeight = ((float) height / heightImg);
        MathUtil.postScale(matrix, scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, widthImg, heightImg, matrix, true);
    }


}
