/*
 * Finds a resolution parameter JSON file on the device, reads it as UTF-8 and parses it with Gson
 * into a list of ResolutionList entries. On success the list is stored in PhotoResolutionCache.
 * Finding any of the candidate files also marks the new resolution architecture as in use.
 * getResolutionList does the whole read under one lock and stops reading after repeated empty
 * parses.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadJsonUtils {
    private static final String TAG = ReadJsonUtils.class.getSimpleName();

    /**
     * Lock that guards the retry counter and the read, parse and cache steps in getResolutionList.
     */
    private static final Object READ_RESOLUTION_JSON = new Object();

    private static final String DEFAULT_PATH = "/vendor/etc/camera/ResolutionParam.json";

    private static final String PRODUCT_NAME = CustomConfigurationUtilHelper.getProductName();

    /**
     * The product name is read once when the class loads, so this path is fixed for the process.
     */
    private static final String DISTINGUISH_RESOLUTION_PATH = "/odm/hw_odm/" + PRODUCT_NAME + "/camera/ResolutionParam.json";

    private static final String UN_DISTINGUISH_RESOLUTION_PATH = "/odm/etc/camera/ResolutionParam.json";

    /**
     * Starts at 1; each empty parse adds one and a non-empty parse resets it to 1. After four
     * empty parses in a row it reaches maxRetryTimes and reading stops.
     */
    private static int resolutionReadTimes = 1;
    private static int maxRetryTimes = 5;
    private static final String MNA_AL00A_PRODUCT = "MNA_AL00A";
    private static boolean isNewResolutionArch = false;

    /**
     * Tries the product-specific path first (skipped for the excluded product name), then the
     * generic odm path, then the vendor default, and returns "" when none exists. Each hit sets
     * the new-arch flag to true; the no-file branch leaves the flag as it was.
     */
    public static String updatePathAndSupportedNewResArch() {
        String path;
        File file1 = new File(DISTINGUISH_RESOLUTION_PATH);
        File file2 = new File(UN_DISTINGUISH_RESOLUTION_PATH);
        File file3 = new File(DEFAULT_PATH);

        // Reads the product name again here rather than using PRODUCT_NAME.
        if (file1.exists() && !CustomConfigurationUtilHelper.getProductName().equals(MNA_AL00A_PRODUCT)) {
            path = DISTINGUISH_RESOLUTION_PATH;
            Log.debug(TAG, " distinguish json path: " + path);
            setIsNewResolutionArch(true);
        } else if (file2.exists()) {
            path = UN_DISTINGUISH_RESOLUTION_PATH;
            Log.debug(TAG, "undistinguish json path: " + path);
            setIsNewResolutionArch(true);
        } else if (file3.exists()) {
            path = DEFAULT_PATH;
            Log.debug(TAG, "default json path: " + path);
            setIsNewResolutionArch(true);
        } else {
            path = "";
            Log.debug(TAG, "old resolution arch");
        }
        return path;
    }

    public static List<ResolutionList> getResolutionList() {
        List<ResolutionList> resolutionList = new ArrayList<>();
        synchronized (READ_RESOLUTION_JSON) {
            // Once the limit is reached, every later call returns an empty list without touching
            // the file system.
            if (resolutionReadTimes >= maxRetryTimes) {
                Log.error(TAG, "Failed to obtain the resolution for five times.");
                return resolutionList;
            }

            long readCostTimeBefore = System.currentTimeMillis();
            long readCostTime = System.currentTimeMillis() - readCostTimeBefore;
            Log.debug(TAG, "updateFilePath cost:" + readCostTime);

            long readCostTimeBefore1 = System.currentTimeMillis();
            String file = updatePathAndSupportedNewResArch();
            String string = getJson(file);
            long readCostTime1 = System.currentTimeMillis() - readCostTimeBefore1;
            Log.debug(TAG, "read cost:" + readCostTime1);
            // A missing or unreadable file returns here, so it does not advance the retry counter.
            if (string.isEmpty()) {
                return new ArrayList<>();
            }
            long parseCostTimeBefore = System.currentTimeMillis();
            Gson gson = new Gson();
            resolutionList = gson.fromJson(string, new TypeToken<List<ResolutionList>>() {
            }.getType());
            long parseCostTime = System.currentTimeMillis() - parseCostTimeBefore;
            Log.debug(TAG, "parse json cost:" + parseCostTime);

            // Only a non-empty list is cached; an empty result counts as a failed attempt.
            if (!CollectionUtil.isEmptyCollection(resolutionList)) {
                resolutionReadTimes = 1;
                PhotoResolutionCache.getInstance().setResolutionList(resolutionList);
            } else {
                resolutionReadTimes += 1;
            }
        }

        return resolutionList;
    }

    /**
     * Returns "" when the path names no existing file or when reading throws. The text is assigned
     * only after the whole file is read, so a partial read is never returned.
     */
    private static String getJson(String path) {
        String json = "";
        FileInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        if (getFilePath(path).isEmpty()) {
            FileUtil.closeSilently(inputStream);
            return json;
        }

        try {
            // Copies the file in 1024-byte chunks until read returns -1, then decodes all the
            // bytes at once as UTF-8.
            byte[] buf = new byte[1024];
            int len = 0;
            inputStream = new FileInputStream(new File(getFilePath(path)));
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            json = new String(data, "UTF-8");
            Log.debug(TAG, "read JSON success...");
        } catch (IOException e) {
            Log.warn(TAG, CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(inputStream);
        }

        return json;
    }

    /**
     * Maps a path to itself if the file exists and to "" otherwise, which getJson treats as no
     * file.
     */
    private static String getFilePath(String path) {
        return FileUtil.isFileExist(path) ? path : "";
    }

    public static void setIsNewResolutionArch(boolean isNewResolutionArch) {
        ReadJsonUtils.isNewResolutionArch = isNewResolutionArch;
    }

    public static Boolean getIsNewResolutionArch() {
        return isNewResolutionArch;
    }
}
