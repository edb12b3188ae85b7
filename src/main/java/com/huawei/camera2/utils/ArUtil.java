package com.huawei.camera2.utils;

import android.content.Context;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.mode.argifmode.Template;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mode2.ModeEnvironment;

import app.plugin.cache.ModeRegistry;

/**
 * The util class of ArCamera which is commonly used.<br>
 */
public class ArUtil {

    private static String arModeGroupName = "";
    private static String presetMaterialPath = "";
    private static String presetPluginPath = "";
    private static final String PRESET_PLUGIN_DIRECTORY_EMUI8 = "/data/hw_init/product/camera/preset_plugin/";
    private static final String PRESET_PLUGIN_DIRECTORY_EMUI9 = "/product/etc/camera/preset_plugin/";
    private static final String PRESET_PLUGIN_DIRECTORY_EMUI10 = "/hw_product/app/HwCamera2/";
    private static final String PRESET_MATERIAL_DIRECTORY_EMUI10  = "/hw_product/etc/camera/preset_plugin/";
    private static final int BYTE_LENGTH = 1024;
    private static final String TAG = ArUtil.class.getSimpleName();
    private static final String HARDWARE_PROP = "ro.hardware";
    private static ArrayList<ArModeInfo> arModeList = new ArrayList<ArModeInfo>(1);
    private static final int PROP_ARGESTURE_ENABLED = 1;
    private static final String RO_CAMERA_TTPIC_ENABLE = "ro.camera.ttpic_enable";
    private static final int RO_CAMERA_TTPIC_ENABLE_DEFAULT_VALUE = 1;
    private static final int NUM_ONE = 1;
    private static final int NUM_TWO = 2;
    private static String arGestureModelFileName;
    private static Map<String, Boolean> isItemDownloads = new HashMap<>();
    private static boolean isCurrentCosplayMode = false;
    private ArUtil() {
    }

    public static String getArModeGroupName() {
        return arModeGroupName;
    }

    public static ArrayList<ArModeInfo> getArModeList() {
        return arModeList;
    }

    /**
     * Reads the whole file as UTF-8; on an IO error it returns an empty string or partial content
     * rather than throwing.
     */
    private static String getJson(String filePath) {
        InputStream inputStream = null;
        String json = "";
        Log log = Log.begin(TAG, "getJson");
        File file = new File(filePath);
        try {
            Log.debug(TAG, "readFile");
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BYTE_LENGTH];
            int read;
            // Copies in 1024-byte chunks until read returns -1, which marks end of stream.
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            json = new String(baos.toByteArray(), "UTF-8");
            Log.debug(TAG, "readFile end");
        } catch (IOException e) {
            Log.error(TAG, "output stream write exception.");
        } finally {
            // The stream is closed even after a failed read, and a close failure is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error(TAG, "inputStream close exception.");
                }
            }
        }
        log.end();
        return json;
    }

    /**
     * Get the mode name.
     *
     * @param context the application context.
     * @return The mode name string.
     */
    public static String getModeName(Context context) {
        // A null context yields an empty mode name, as does a missing environment or mode
        // environment.
        if (context == null) {
            return "";
        }

        String modeName = "";
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment != null) {
            ModeEnvironment modeEnvironment = environment.get(ModeEnvironment.class);
            if (modeEnvironment != null) {
                modeName = modeEnvironment.getModeName();
            }
        }
        return modeName;
    }

    /**
     * Resolves once and caches the result. Order: the EMUI8 plugin directory, then the EMUI10
     * material directory, then the EMUI9 directory without checking that it exists.
     */
    @SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME")
    public static String getPresetMaterialPath() {
        if (!presetMaterialPath.isEmpty()) {
            return presetMaterialPath;
        }

        // The EMUI8 directory is shared by both material and plugin paths.
        File dir = new File(PRESET_PLUGIN_DIRECTORY_EMUI8);
        if (dir.exists()) {
            presetMaterialPath = PRESET_PLUGIN_DIRECTORY_EMUI8;
            return presetMaterialPath;
        }

        dir = new File(PRESET_MATERIAL_DIRECTORY_EMUI10);
        if (dir.exists()) {
            presetMaterialPath = PRESET_MATERIAL_DIRECTORY_EMUI10;
            return presetMaterialPath;
        }

        presetMaterialPath = PRESET_PLUGIN_DIRECTORY_EMUI9;
        return presetMaterialPath;
    }

    /**
     * Same caching and order as the material path, but the EMUI9 and EMUI10 choices swap. The
     * EMUI10 path is the fallback and is used unchecked.
     */
    @SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME")
    public static String getPresetPluginPath() {
        if (!presetPluginPath.isEmpty()) {
            return presetPluginPath;
        }

        File dir = new File(PRESET_PLUGIN_DIRECTORY_EMUI8);
        if (dir.exists()) {
            presetPluginPath = PRESET_PLUGIN_DIRECTORY_EMUI8;
            return presetPluginPath;
        }

        dir = new File(PRESET_PLUGIN_DIRECTORY_EMUI9);
        if (dir.exists()) {
            presetPluginPath = PRESET_PLUGIN_DIRECTORY_EMUI9;
            return presetPluginPath;
        }

        presetPluginPath = PRESET_PLUGIN_DIRECTORY_EMUI10;
        return presetPluginPath;
    }

    /**
     * is cosplay Mode Preset
     * @return the flag of is CosplayMode Preset
     */
    public static boolean isCosplayModePreset() {
        // The property defaults to 1, so cosplay is on unless it is set to 0 or a negative value;
        // the preset plugin APK must also exist.
        int value = CustomConfigurationUtil.getSystemProperty(RO_CAMERA_TTPIC_ENABLE,
                RO_CAMERA_TTPIC_ENABLE_DEFAULT_VALUE, Integer.class);
        // Value 0 means closing CosplayMode; value > 0 means opening CosplayMode.
        return isPluginPreset("CosplayMode") && (value > 0);
    }

    /**
     * Is the downloading list contains the file of the path parameter.
     * @param itemPath holds the item path value.
     * @return Return true if the downloading list contains the file of the path parameter, and vice versa.
     */
    public static boolean isDownloadingListContains(String itemPath) {
        return isItemDownloads.containsKey(itemPath);
    }

    /**
     * Is the file exist.
     *
     * @param filePath the path of the file.
     * @return Return true if the file exists, and vice versa.
     */
    public static boolean isFileExist(String filePath) {
        if (StringUtil.isEmptyString(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Whether the item is downloaded.
     *
     * @param absolutePath is the absolute path of item.
     * @return Return true if the item is downloaded, and vice verse.
     */
    public static boolean isMaterialItemDownloading(String absolutePath) {
        if (absolutePath == null) {
            return false;
        }
        // Only paths that were recorded return their stored state; unknown paths count as not
        // downloading.
        if (isDownloadingListContains(absolutePath)) {
            return isItemDownloads.get(absolutePath);
        }
        return false;
    }

    /**
     * is OnlineMaterial Enabled.
     * @return the online effect property value, or 0 if the AiMagicSkyMode plugin does not exist.
     */
    public static int isOnlineMaterialEnabled() {
        if (!isPluginExists("AiMagicSkyMode")) {
            return 0;
        }
        // The property defaults to 0 (off), unlike the online music flag, which defaults to 1
        // (on).
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.mivovia_online_effect_enable",
                0, Integer.class);
    }

    /**
     * is the Online Music Enable.
     * @return true Enable.
     */
    public static boolean isOnlineMusicEnable() {
        if (!isPluginExists("AiMagicSkyMode")) {
            return false;
        }
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.mivovia_onlinemusic_enable",
                NUM_ONE, Integer.class) > 0;
    }

    /**
     * is the plugin exist
     *
     * @param mode the plug mode name.
     * @return the flag of mode exist
     */
    public static boolean isPluginExists(String mode) {
        return ModeRegistry.isSplitNameSupported(mode);
    }

    /**
     * is Plugin Online Supported
     * @return the flag of is Plugin Online supported.
     */
    public static boolean isPluginOnlineSupported() {
        return isCosplayModePreset() && CustomConfigurationUtil.isChineseZone();
    }

    private static boolean isPluginPreset(String pluginName) {
        // A plugin counts as preset when "<pluginName>-master.apk" exists in the preset plugin
        // directory, for example "CosplayMode-master.apk".
        if (isFileExist(getPresetPluginPath() + pluginName + "-master.apk")) {
            Log.debug(TAG, pluginName + " is preset");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove the item from downloading list.
     *
     * @param presentDownloadingItemFile holds the file value.
     */
    public static void removeItem(String presentDownloadingItemFile) {
        // Removing a path that is not in the map does nothing.
        if (isDownloadingListContains(presentDownloadingItemFile)) {
            isItemDownloads.remove(presentDownloadingItemFile);
        }
    }

    /**
     * Set the arModeGroupName.
     * @param arModeGroupName the UI define information.
     */
    public static void setArModeGroupName(String arModeGroupName) {
        // Only the first non-empty group name is kept; later calls cannot overwrite it.
        if (StringUtil.isEmptyString(ArUtil.arModeGroupName)) {
            ArUtil.arModeGroupName = arModeGroupName;
        }
    }

    /**
     * Set the item download state.
     *
     * @param absolutePath is the absolute path of item.
     * @param state is the download state of item.
     */
    public static void setMaterialItemDownloading(String absolutePath, boolean state) {
        if (absolutePath == null) {
            return;
        }
        // A false state is still stored, so the path stays in the downloading list until
        // removeItem is called.
        isItemDownloads.put(absolutePath, state);
    }

    /**
     * Whether the cosplay (ttpic) mode is enabled on the product: its property is above 0.
     *
     * @return true when enabled
     */
    public static boolean isCosplayModeEnabled() {
        return CustomConfigurationUtil.getSystemProperty(RO_CAMERA_TTPIC_ENABLE,
                RO_CAMERA_TTPIC_ENABLE_DEFAULT_VALUE, Integer.class) > 0;
    }

    /**
     * Whether the cosplay (ttpic) mode is enabled on the product (see {@link #isCosplayModeEnabled()}).
     *
     * @param context a context
     * @return true when enabled
     */
    public static boolean isCosplayModeEnabled(Context context) {
        return isCosplayModeEnabled();
    }

    /**
     * Whether the cosplay mode's face-changing stickers are enabled on the product.
     *
     * @return true when ro.camera.ttpic_face_changing is set
     */
    public static boolean isCosplayFaceChangingEnabled() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.ttpic_face_changing", Boolean.FALSE,
                Boolean.class);
    }

    /**
     * Whether the animoji mode's plugin (split "AnimojiMode") is installed.
     *
     * @return true when enabled
     */
    public static boolean isAnimojiModeEnabled() {
        return isPluginExists("AnimojiMode");
    }

    /**
     * Whether the 3D animoji mode's plugin (split "AR3DAnimojiMode") is installed.
     *
     * @return true when enabled
     */
    public static boolean isAr3dAnimojiModeEnabled() {
        return isPluginExists("AR3DAnimojiMode");
    }

    /**
     * Whether the qmoji mode's plugin (split "qmojimode") is installed.
     *
     * @param context a context
     * @return true when enabled
     */
    public static boolean isQmojiModeEnabled(Context context) {
        return isPluginExists("qmojimode");
    }

    /**
     * Whether the AR cartoon mode's plugin (split "AR3DObjectMode", which it shares with the AR object mode) is
     * installed.
     *
     * @return true when enabled
     */
    public static boolean isArCartoonModeEnabled() {
        return isPluginExists("AR3DObjectMode");
    }

    /**
     * Whether the AR object mode's plugin (split "AR3DObjectMode") is installed.
     *
     * @return true when enabled
     */
    public static boolean isArObjectModeEnabled() {
        return isPluginExists("AR3DObjectMode");
    }

    /**
     * Whether the AR gesture mode's plugin (split "ARGestureMode") is installed.
     *
     * @return true when enabled
     */
    public static boolean isArGestureModeEnabled() {
        return isPluginExists("ARGestureMode");
    }

    /**
     * Whether the hw cosplay mode's plugin (split "hwcosplaymode") is installed.
     *
     * @param context a context
     * @return true when enabled
     */
    public static boolean isHwCosplayModeEnabled(Context context) {
        return isPluginExists("hwcosplaymode");
    }

    /**
     * Whether the hw cosplay is offered inside the story mode, which is so when its plugin is
     * installed; the AR entries of the mode list are then hidden.
     *
     * @param context a context
     * @return true when the hw cosplay is in the story mode
     */
    public static boolean isHwCosplayInStoryMode(Context context) {
        return isHwCosplayModeEnabled(context);
    }

    /**
     * Whether the background photo and video modes are enabled; they come with the cosplay mode.
     *
     * @param context a context
     * @return true when enabled
     */
    public static boolean isBackgroundModeEnabled(Context context) {
        return isCosplayModeEnabled(context);
    }

    /**
     * Whether an AR gif mode is enabled: the cosplay gif mode or the 3D animoji gif mode.
     *
     * @return true when enabled
     */
    public static boolean isGifEnabled() {
        return isCosplayModeEnabled() || isAr3dAnimojiModeEnabled();
    }

    /**
     * Whether the phone shows the AR lens in an expanded (unfolded) layout: the Teton and Alta fold
     * products, whose TAH_FULL and ALT_FOLD UI types the AR lens views adapt to.
     *
     * @return true on those products
     */
    public static boolean isPhoneSupportArLensInExpand() {
        return ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isAltaProduct();
    }

    /**
     * Whether the current mode of the plugin manager is an AR mode whose music is on. The AR music
     * switch stores its mute flag under "cosplay_mute"; "off", the default, means the music plays.
     *
     * @param pluginManager the plugin manager, may be null
     * @return true in an AR mode with its music on
     */
    public static boolean isArModeHasMusic(
            com.huawei.camera.controller.pluginmanager.PluginManagerInterface pluginManager) {
        if (pluginManager == null
                || !com.huawei.camera2.controller.ArEngine.isArMode(pluginManager.getCurrentMode())) {
            return false;
        }
        return "off".equals(PreferencesUtil.readString("persist_forever", "cosplay_mute", 3, 55, "off"));
    }

    /**
     * Whether a mode is an AR mode (of the AR or AR gesture plugins) while a Teton product is expanded (fold state
     * or display mode 1).
     *
     * @param modeName the mode's name
     * @return true for an AR mode on an expanded Teton product
     */
    public static boolean isArModeInTetonExpand(String modeName) {
        boolean isArMode = modeName != null && (modeName.startsWith("com.huawei.camera2.mode.ar.")
                || modeName.startsWith("com.huawei.camera2.mode.argesture."));
        return isArMode && ProductTypeUtil.isTetonProduct()
                && (AppUtil.getFoldState() == 1 || AppUtil.getDisplayMode() == 1);
    }

    /**
     * Returns the cosplay templates: one for each material of the cosplay photo mode, in the
     * material list's order. A template's id is the material's value, its titles are the
     * material's description, and it is built in when the material is local; a material that is
     * not downloaded yet needs a download.
     *
     * @return the templates, empty while no cosplay materials are loaded
     */
    public static List<Template> getCosplayTemplates() {
        List<Template> templates = new ArrayList<>(10);
        List<MaterialItem> materialItems =
                MaterialData.getMaterialItems().get("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        if (materialItems == null) {
            Log.debug(TAG, "getCosplayTemplates: no cosplay materials");
            return templates;
        }
        for (MaterialItem item : materialItems) {
            if (item == null || StringUtil.isEmptyString(item.getValue())) {
                continue;
            }
            Template template = new Template(item.getValue())
                    .setTitleCn(item.getDesc())
                    .setTitleEn(item.getDesc())
                    .setIconUri(item.getmIconUrl())
                    .setPreviewDirectory(item.getLocalPath())
                    .setBuiltIn(item.isLocal());
            template.setNeedToDownload(!item.isLocal());
            templates.add(template);
        }
        return templates;
    }
}
