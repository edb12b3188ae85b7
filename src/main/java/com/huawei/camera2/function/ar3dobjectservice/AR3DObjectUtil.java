/*
 * Picks the directory a 3D object material is loaded from, and whether that material has music, by
 * looking its value up in MaterialData. Any material that cannot be resolved to an existing
 * downloaded folder or its own local path falls back to the preset plugin material directory, and
 * an unknown material reports no music.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import android.content.Context;

import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.File;

public class AR3DObjectUtil {
    /**
     * Fixed at class load from the preset plugin path; used as the fallback in every case of
     * getPathByValue except a material without a package URL.
     */
    private static final String LOCAL_MATERIAL_PATH = ArUtil.getPresetPluginPath() + "AR3DObjectMode/material";

    public static String getPathByValue(Context context, String path, String value) {
        String resultPath;
        MaterialItem materialItem = MaterialData.getMaterialItemByValue(value);
        if (materialItem == null) {
            resultPath = LOCAL_MATERIAL_PATH;
        } else if (materialItem.getPkgUrl() != null) {
            // A material that has a package URL but is not marked local still uses the preset
            // directory.
            if (!materialItem.isLocal()) {
                resultPath = LOCAL_MATERIAL_PATH;
            } else {
                // For type "t" and value "v" this gives the app files dir followed by
                // plugin/arObject/download_materials/unzip/t/v.
                resultPath = context.getFilesDir() + File.separator + "plugin/arObject/download_materials"
                        + File.separator + "unzip" + File.separator
                        + materialItem.getType() + File.separator + value;
                File file = new File(resultPath);
                if (!file.exists()) {
                    resultPath = LOCAL_MATERIAL_PATH;
                }
            }
        } else {
            // Only a material with no package URL takes its own local path, and this path gets no
            // existence check.
            resultPath = materialItem.getLocalPath();
        }
        return resultPath;
    }

    /**
     * Returns false when the value matches no material, so the music control stays hidden for
     * unknown materials.
     */
    public static boolean getMusicStatusByValue(String path, String value) {
        boolean musicStatus;
        MaterialItem materialItem = MaterialData.getMaterialItemByValue(value);
        if (materialItem == null) {
            musicStatus = false;
        } else {
            musicStatus = materialItem.hasMusic();
        }
        return musicStatus;
    }
}
