/*
 * Static helpers that locate, test and delete AR material files on disk, plus small null/empty
 * checks and a report-string formatter. A downloaded package is addressed as
 * targetSavePath/fingerPrint. Its unpacked form is addressed as targetSavePath/unzip/fingerPrint,
 * or as targetSavePath/unzip/cameraType/fingerPrint when a camera type is given. The delete and
 * exists methods build these same paths, so they must change together. Each file method only
 * null-checks its Context, logging a warning and doing nothing, or returning false, when it is
 * null.
 */
package com.huawei.camera2.ui.element.armaterialdownloader.util;

import android.content.Context;

import androidx.constraintlayout.solver.BuilderLog;

import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import unnamed.PathJoiner;

public class ArMaterialUtil {
    public static final String ANIMOJI_SDKPROVIDER = "animoji_sdkprovider";
    public static final String COSPLAY_SDKPROVIDER = "cospaly_sdkprovider";
    private static final int MAX_STR_BUILDER_CAPACITY = 70;

    public static final String OBJECT_SDKPROVIDER = "object_sdkprovider";
    private static final String TAG = ArMaterialUtil.class.getSimpleName();
    /**
     * Read only by getCurrentReportString to pick "front" or "back"; the default false yields
     * "back".
     */
    private static boolean isFrontCamera = false;

    private ArMaterialUtil() {
    }

    public static void deleteDownloadMaterialFile(String fingerPrint, String targetSavaPath, Context context) {
        if (context == null) {
            Log.warn(TAG, "Delete material file: param is null.");
        } else {
            FileUtil.deleteFiles(new File(PathJoiner.join(BuilderLog.builderOf(
                    targetSavaPath), File.separator, fingerPrint)));
        }
    }

    public static void deleteUnzipFile(String fingerPrint, String targetSavaPath, String cameraType, Context context) {
        if (context == null) {
            Log.warn(TAG, "Delete unzip file: param is null.");
        } else {
            // An empty cameraType selects the shared unzip folder, otherwise the per-camera
            // subfolder, matching the lookup in isUnzipMaterialExist.
            FileUtil.deleteFiles(new File(StringUtil.isEmptyString(cameraType) ?
                    BuilderLog.builderOf(targetSavaPath).append(
                            File.separator).append("unzip").append(File.separator).append(fingerPrint).toString() :
                    PathJoiner.join(BuilderLog.builderOf(
                            targetSavaPath).append(File.separator).append(
                            "unzip").append(File.separator).append(cameraType), File.separator, fingerPrint)));
        }
    }

    public static String getCurrentReportString(MaterialItem materialItem) {
        if (materialItem == null) {
            Log.warn(TAG, "Get current report string: param is null.");
            return null;
        }
        Object[] formatArgs = new Object[3];
        formatArgs[0] = isFrontCamera ? "front" : "back";
        formatArgs[1] = materialItem.getType();
        formatArgs[2] = materialItem.getValue();
        // Only the type is quoted; e.g. a back-camera item with type sticker and value cat yields
        // {camera:back, type:"sticker",materialName:cat}.
        return String.format(Locale.ENGLISH, "{camera:%s, type:\"%s\",materialName:%s}", formatArgs);
    }

    public static boolean isDownloadMaterialExist(String fingerPrint, String targetSavePath, Context context) {
        if (context != null) {
            return new File(PathJoiner.join(BuilderLog.builderOf(
                    targetSavePath), File.separator, fingerPrint)).exists();
        }
        Log.warn(TAG, "Judge download material is exist: param is null.");
        return false;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNull(CharSequence inputContent) {
        // The literal "null" matches only when the input is a String equal to it, since
        // String.equals rejects other CharSequence types; it is not trimmed first, so " null "
        // returns false.
        return inputContent == null || "".equals(inputContent.toString().trim()) || "null".equals(inputContent);
    }

    public static boolean isUnzipMaterialExist(String fingerPrint, String targetSavePath, String cameraType,
            Context context) {
        if (context == null) {
            Log.warn(TAG, "Judge unzip material is exist: param is null.");
        } else {
            String joinUnzip = PathJoiner.join(BuilderLog.builderOf(
                    targetSavePath), File.separator, "unzip");
            if (StringUtil.isEmptyString(cameraType)) {
                if (new File(joinUnzip + File.separator + fingerPrint).exists()) {
                    return true;
                }
            } else if (new File(joinUnzip + File.separator + cameraType + File.separator + fingerPrint).exists()) {
                return true;
            }
        }
        return false;
    }
}
