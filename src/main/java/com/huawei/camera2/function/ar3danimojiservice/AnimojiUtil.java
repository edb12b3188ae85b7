/*
 * Looks up material items by value through MaterialData, returning the item's tip picture or local
 * path. When no item matches, the picture lookup returns null and the path lookup falls back to
 * the preset plugin's AR3DAnimojiMode material directory.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;

/**
 * Utility of the AR mode.
 */
public class AnimojiUtil {
    /**
     * Built once when the class loads, from the preset plugin path ArUtil reports.
     */
    private static final String LOCAL_MATERIAL_PATH = ArUtil.getPresetPluginPath() + "AR3DAnimojiMode" + "/material/";

    public static Drawable getTipPictureByValue(String materialType, String value) {
        MaterialItem tempItem = MaterialData.getMaterialItemByValue(value);
        if (tempItem != null) {
            return tempItem.getTipPic();
        } else {
            return null;
        }
    }

    public static String getPathByValue(String materialType, String value) {
        MaterialItem tempItem = MaterialData.getMaterialItemByValue(value);
        if (tempItem != null) {
            return tempItem.getLocalPath();
        } else {
            return LOCAL_MATERIAL_PATH;
        }
    }
}
