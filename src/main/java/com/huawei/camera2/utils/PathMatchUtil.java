package com.huawei.camera2.utils;

import android.text.TextUtils;

import com.huawei.camera.controller.ValueUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PathMatchUtil: Handling of url between jpegPath and thumnailPath.
 */
public class PathMatchUtil {
    private static final String TAG = "PathMatchUtil";

    private static final int ERR_CODE = -1;

    private static final int ADD = 0;

    private static final int REMOVE = 1;

    private static final int MAX_PATH_LIST_LENGTH = 20;

    private static List<String> pathList = new CopyOnWriteArrayList<String>();

    private PathMatchUtil() {
    }

    /**
     * check path and update pathlist.
     *
     * @param path The path of file.
     * @return int the ADD or REMOVE after check.
     */
    private static synchronized int checkPathInList(String path) {
        // A path seen once is added, and the second sighting removes it. Duplicate calls therefore
        // toggle the path's membership.
        if (pathList.contains(path)) {
            Log.debug(TAG, "checkPathInList,remove path: " + path);
            updatePathList(REMOVE, path);
            return REMOVE;
        } else {
            Log.debug(TAG, "checkPathInList,add path: " + path);
            updatePathList(ADD, path);
            return ADD;
        }
    }

    /**
     * get thumbnail's Gallery_FILE_TITLE.
     *
     * @param path The path of file.
     * @return result
     */
    public static String getQuickThumbnailFileTitle(String path) {
        String result = "";
        // A digits-only string is treated as a non-path and yields "".
        if (!TextUtils.isEmpty(path) && !TextUtils.isDigitsOnly(path)) {
            int slashIndex = path.lastIndexOf("/");
            int dotIndex = path.lastIndexOf(".");
            if (slashIndex == ERR_CODE || dotIndex == ERR_CODE) {
                return result;
            }
            // An empty name, or a dot before the last slash, yields "".
            if (slashIndex + 1 < dotIndex) {
                result = path.substring(slashIndex + 1, dotIndex);
            }
        }
        return result;
    }

    /**
     * check&update jpegPath in list when saving jpeg completely.
     *
     * @param path The path of JpegFile.
     */
    public static void processJpegPath(String path) {
        ValueUtil.debugLog("processJpegPath: ", path, TAG);
        checkPathInList(path);
    }

    /**
     * check&update thumbnailPath in list after getting thumnailUrl url.
     *
     * @param path The path of thumbnailFile.
     * @return boolean true or false whether sPathList contains path.
     */
    public static boolean processThumbnailPath(String path) {
        ValueUtil.debugLog("processThumbnailPath: ", path, TAG);
        // Returns true only when the JPEG for this path was already recorded, which consumes the
        // entry. A null path returns false without touching the list.
        if (path != null && checkPathInList(path) != ADD) {
            return true;
        } else {
            return false;
        }
    }

    private static void updatePathList(int flag, String path) {
        switch (flag) {
            case ADD:
                pathList.add(path);
                Log.debug(TAG, "add updatePathList,size: " + pathList.size());
                // Caps the list at 20 entries by dropping the oldest ones, so unmatched paths
                // cannot accumulate.
                if (pathList.size() > MAX_PATH_LIST_LENGTH) {
                    Log.warn(TAG, "sPathList exceeds max length, size is " + pathList.size());
                    int num = pathList.size() - MAX_PATH_LIST_LENGTH;
                    for (int i = 0; i < num; i++) {
                        pathList.remove(0);
                    }
                }
                break;
            case REMOVE:
                pathList.remove(path);
                Log.debug(TAG, "remove updatePathList,size: " + pathList.size());
                break;
            default:
                break;
        }
        int size = pathList.size();
        Log.debug(TAG, "sPathList size is " + size);
        for (int i = 0; i < size; i++) {
            Log.debug(TAG, "[" + i + "]" + pathList.get(i));
        }
    }
}
