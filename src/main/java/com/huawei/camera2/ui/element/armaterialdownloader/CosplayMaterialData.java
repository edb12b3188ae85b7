/*
 * Keeps process-wide static state for the cosplay material feature: the current sticker and
 * background MaterialItem lists, and a cached map of request header values. setMaterialList
 * replaces both lists. getMaterialItemByValue, getBackgroundItems and getStickerItems then read
 * them, and the getters log an error when no materials have been stored yet. The header map is
 * built from device configuration on first use and reused after that. The path constants name
 * storage locations and the thumbnail suffix that removeAddedMaterials uses when it deletes a
 * material.
 */
package com.huawei.camera2.ui.element.armaterialdownloader;

import android.content.Context;

import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *Holds the sticker and background materials and the network request header
 *保存贴纸和背景材料以及网络请求头
 */

public class CosplayMaterialData {
    private static final String TAG = CosplayMaterialData.class.getSimpleName();
    public static final String COSPLAY_IMPORTED_BG_MATERIALS = "plugin/cosplaymode/imported_bg_materials";
    public static final String COSPLAY_NETWORKDOWNLOAD_MATERIAL = "plugin/cosplaymode/download_materials";
    public static final String COSPLAY_MATERIAL_THUMBNAIL_SUFFIX = ".thumbnail";
    /**
     * Built lazily by getNetworkRule and never rebuilt, so configuration changes after the first
     * call are not reflected in the headers.
     */
    private static HashMap<String, String> configNetworkHeader = null;
    public static final String COSPLAY_UNZIP_FILE_NAME = "unzip";
    /**
     * setMaterialList replaces both lists with new objects rather than clearing them, so a
     * reference obtained earlier keeps pointing to the old list.
     */
    private static List<MaterialItem> sCosplayStickerItems = new ArrayList<>();
    private static List<MaterialItem> sCosplayBackgroundItems = new ArrayList<>();
    public static final String BASE_URL = "https://configserver.example/";
    public static final String INFO_CONFIGID = "servicesupport/updateserver/data/com.huawei.camera_arMaterial_infoList";
    public static final String ICON_CONFIGID = "servicesupport/updateserver/data/com.huawei.camera_arMaterial_iconList";
    public static final String PKG_CONFIGID = "servicesupport/updateserver/data/com.huawei.camera_arMaterial_pkgList";
    public static final long SHA256_SALT = 10086L;
    public static final String DEFAULT_MATERIAL = "";

    /**
     * To configure the content of the service request header
     *
     * @return the header map
     */
    public static Map<String, String> getNetworkRule() {
        // The first call fills the map and every later call returns the same instance, so a caller
        // that modifies the returned map changes the headers for all later requests.
        if (configNetworkHeader == null) {
            configNetworkHeader = new HashMap<>();
            configNetworkHeader.put("EMUI", CustomConfigurationUtil.getEMUIVersion());
            configNetworkHeader.put("phoneType", CustomConfigurationUtilHelper.getProductModelName());
            configNetworkHeader.put("phoneMarketName", CustomConfigurationUtil.getProductMarketName());
            configNetworkHeader.put("sdkVersion", "8.0.1.301");
            // The Oversea header is the inverse of the Chinese-zone check: inside the zone it is
            // "false", elsewhere "true".
            String isOversea = CustomConfigurationUtil.isChineseZone() ? "false" : "true";
            configNetworkHeader.put("Oversea", isOversea);
        }
        return configNetworkHeader;
    }

    /**
     * Remove a file and its .thumbnail file
     *
     * @param path 传入的文件地址
     */
    public static void removeAddedMaterials(String path) {
        // Deletes the material file and then its companion, whose name is the path plus
        // .thumbnail; for example, a/b.png also removes a/b.png.thumbnail.
        FileUtil.deleteFile(path);
        FileUtil.deleteFile(path + COSPLAY_MATERIAL_THUMBNAIL_SUFFIX);
    }

    /**
     * matching MaterialItem according to Value value
     *
     * @param value 传入的value值
     * @return 材料
     */
    public static MaterialItem getMaterialItemByValue(String value) {
        // A null value never matches, so it returns before either list is scanned.
        if (value == null) {
            return null;
        }
        Log.d(TAG, "MaterailItem Value is " + value);
        // Look for in the background
        List<MaterialItem> backgroundItems = getBackgroundItems();
        for (MaterialItem item : backgroundItems) {
            Log.d(TAG, "backgroundItems is " + item.getValue());
            if (value.equals(item.getValue())) {
                Log.d(TAG, "return backgroundItems");
                return item;
            }
        }
        // Found in sticker
        List<MaterialItem> stickerItems = getStickerItems();
        for (MaterialItem item : stickerItems) {
            Log.d(TAG, "stickerItems is " + item.getValue());
            if (value.equals(item.getValue())) {
                Log.d(TAG, "return stickerItems");
                return item;
            }
        }
        // Reached only when no item in either list carries this value.
        return null;
    }

    public static List<MaterialItem> getBackgroundItems() {
        // Returns a fresh copy, so callers may change it without touching the stored background
        // list.
        List<MaterialItem> result = new ArrayList<>(sCosplayBackgroundItems);
        if (result.size() == 0) {
            Log.e(TAG, "getBackgroundItems.size is 0, have you initialized?");
        }
        return result;
    }

    public static List<MaterialItem> getStickerItems() {
        if (sCosplayStickerItems.size() == 0) {
            Log.e(TAG, "getStickerItems.size is 0, have you initialized?");
        }
        // Unlike getBackgroundItems, this hands out the stored list itself, so changes made
        // through it alter what later lookups see.
        return sCosplayStickerItems;
    }

    /**
     * Store the materials, dropping duplicate values
     *
     * @param context            上下文
     * @param strikerList        贴纸材料
     * @param BackgroundList     背景材料
     */
    public static void setMaterialList(final Context context, List<MaterialItem> strikerList, List<MaterialItem> BackgroundList) {
        // Stickers are deduplicated by value, keeping the first item for each value; for example,
        // values [a, b, a] store the first a and then b.
        sCosplayStickerItems = new ArrayList<>();
        List<String> stickerItemValues = new ArrayList<>();
        for (MaterialItem item : strikerList) {
            if (!stickerItemValues.contains(item.getValue())) {
                stickerItemValues.add(item.getValue());
                sCosplayStickerItems.add(item);
            }
        }

        sCosplayBackgroundItems = new ArrayList<>();
        List<String> backgroundItemValues = new ArrayList<>();
        for (MaterialItem item : BackgroundList) {
            if (!backgroundItemValues.contains(item.getValue())) {
                // Imported backgrounds are skipped entirely and their value is not recorded, so a
                // later non-imported item with the same value is still kept.
                if (!"Imported".equals(item.getDesc())) { // 跳过导入的背景
                    backgroundItemValues.add(item.getValue());
                    sCosplayBackgroundItems.add(item);
                }
            }
        }
    }
}
