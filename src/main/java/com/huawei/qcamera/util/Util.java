package com.huawei.qcamera.util;

import android.content.ContentResolver;
import android.os.Environment;

import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * String and storage-path helpers of the quick camera.
 */
public final class Util {
    private Util() {
    }

    /**
     * Whether the string is null or empty.
     *
     * @param value the string
     * @return true when null or empty
     */
    public static boolean isEmptyString(String value) {
        return StringUtil.isEmptyString(value);
    }

    /**
     * Lists the directories the quick camera saves pictures to: the camera folder on the primary
     * external storage, without a trailing slash (callers append "/" and the file name).
     *
     * @param contentResolver the resolver of the saving context
     * @return the directories, empty when the external storage is not mounted
     */
    public static List<String> generateFilepath(ContentResolver contentResolver) {
        List<String> paths = new ArrayList<>();
        // A null resolver and unmounted storage both give an empty list, never null, so callers
        // can loop without a check.
        if (contentResolver == null
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return paths;
        }
        String dir = StorageUtil.getCameraStorageDir();
        // Only one trailing slash is removed. Callers add "/" before the file name, so keeping it
        // would give a double slash.
        if (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        // No separator is added here, so the directory is joined straight onto the storage root
        // path.
        paths.add(Environment.getExternalStorageDirectory().getPath() + dir);
        return paths;
    }

    /**
     * Rounds an orientation to the nearest multiple of 90 degrees, for example 44 to 0 and 46 to 90.
     *
     * @param orientation the orientation in degrees
     * @return 0, 90, 180 or 270
     */
    public static int roundOrientation(int orientation) {
        return com.huawei.camera2.utils.Util.roundOrientation(orientation);
    }
}
