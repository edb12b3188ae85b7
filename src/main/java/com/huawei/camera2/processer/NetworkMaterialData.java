package com.huawei.camera2.processer;

import android.content.Context;

import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * The materials downloaded from the network: the list of each mode, read from the download tables
 * of the material database, and the folder each mode's downloads are unzipped to.
 */
public final class NetworkMaterialData {
    private static final String TAG = "NetworkMaterialData";
    private static final String COSPLAY_PHOTO_MODE = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
    private static final String COSPLAY_VIDEO_MODE = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
    private static final String QMOJI_PHOTO_MODE = "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode";

    private NetworkMaterialData() {
    }

    /**
     * Returns the downloaded materials of a mode, as the material database holds them.
     *
     * @param modeName the mode
     * @return the materials, or null for a mode without downloaded materials
     */
    public static List<MaterialItem> getNewWorkMaterialList(String modeName) {
        Context context = AppUtil.getApplicationContext();
        // A switch on a null String throws NullPointerException, so a null mode must return before
        // the switch.
        if (context == null || modeName == null) {
            Log.warn(TAG, "getNewWorkMaterialList: no context or mode");
            return null;
        }
        DbManager dbManager = DbManager.getInstance(context);
        // Cases compare with equals, so a mode name must match the full class name exactly.
        switch (modeName) {
            case COSPLAY_PHOTO_MODE:
            case COSPLAY_VIDEO_MODE:
                // Photo and video cosplay share one list. Which table it comes from is decided by
                // isHwCosplayModeEnabled on every call, the same check getStoragePathByMode uses.
                return ArUtil.isHwCosplayModeEnabled(context) ? dbManager.getMaterialCosplayList()
                        : dbManager.getMaterialStickerList();
            case QMOJI_PHOTO_MODE:
                return dbManager.getMaterialQmojiList();
            case "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode":
            case "com.huawei.camera2.mode.ar.AR3DObjectVideoMode":
                return dbManager.getMaterialObjectList();
            case "com.huawei.camera2.mode.ar.ARCartoonPhotoMode":
            case "com.huawei.camera2.mode.ar.ARCartoonVideoMode":
                return dbManager.getMaterialCartoonList();
            case "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode":
            case "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode":
                return dbManager.getMaterialBgList();
            // Any other mode gets null rather than an empty list, so callers must check for null.
            default:
                return null;
        }
    }

    /**
     * Opens the material database with the given context and logs how many downloaded materials
     * each mode family holds; the lists themselves are read when a mode asks for them.
     *
     * @param context the context
     */
    public static void readMaterialInDb(Context context) {
        if (context == null) {
            Log.warn(TAG, "readMaterialInDb: context is null");
            return;
        }
        DbManager dbManager = DbManager.getInstance(context);
        // All six lists are read only to count them. sizeOf counts a null list as 0.
        Log.info(TAG, "downloaded materials: cosplay " + sizeOf(dbManager.getMaterialCosplayList())
                + ", sticker " + sizeOf(dbManager.getMaterialStickerList())
                + ", qmoji " + sizeOf(dbManager.getMaterialQmojiList())
                + ", object " + sizeOf(dbManager.getMaterialObjectList())
                + ", cartoon " + sizeOf(dbManager.getMaterialCartoonList())
                + ", background " + sizeOf(dbManager.getMaterialBgList()));
    }

    private static int sizeOf(List<MaterialItem> items) {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the folder, relative to the app's files folder, that a photo mode's downloaded
     * materials are unzipped to: the plugin download folders of the cosplay and qmoji modes, the
     * mode's own folder otherwise.
     *
     * @param photoModeName the photo mode
     * @return the relative folder
     */
    public static String getStoragePathByMode(String photoModeName) {
        // equals on the constant keeps a null mode name out of both branches, so it goes to
        // MaterialDeviceInfo.
        if (COSPLAY_PHOTO_MODE.equals(photoModeName)) {
            // This must follow the same flag as the table chosen in getNewWorkMaterialList, so
            // that listed cosplay materials and their unzipped files are in the same place.
            return ArUtil.isHwCosplayModeEnabled(AppUtil.getApplicationContext())
                    ? "plugin/arcosplay/download_materials" : "plugin/cosplaymode/download_materials";
        }
        if (QMOJI_PHOTO_MODE.equals(photoModeName)) {
            return "plugin/arqmoji/download_materials";
        }
        return MaterialDeviceInfo.getMaterialDownloadPath(photoModeName);
    }
}
