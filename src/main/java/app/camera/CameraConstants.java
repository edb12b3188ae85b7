package app.camera;

import android.content.ContentResolver;
import android.content.Context;

import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders the camera saves pictures in, as paths whose lower-case hash is the media store
 * bucket id.
 */
public final class CameraConstants {
    private static final String TAG = "CameraConstants";

    private CameraConstants() {
    }

    /**
     * Returns the camera folders: the one on internal storage first, then the one on the external
     * card when a card is present. The paths carry no trailing slash.
     *
     * @param resolver the content resolver of the caller; the paths come from the storage service
     * @return the folders, empty when no context is available yet
     */
    public static List<String> getStoragePaths(ContentResolver resolver) {
        // The capacity is 2 because there is at most one internal and one external folder.
        List<String> paths = new ArrayList<>(2);
        Context context = AppUtil.getContext();
        // If either is missing, the result is an empty list, never null, so callers can iterate it
        // without a check.
        if (context == null || resolver == null) {
            Log.warn(TAG, "getStoragePaths: no context or resolver");
            return paths;
        }
        String cameraDir = StorageUtil.getCameraStorageDir();
        // Adding the internal folder first fixes the order that callers see.
        addPath(paths, StorageUtil.getInternalStoragePath(context), cameraDir);
        addPath(paths, StorageUtil.getExternalStoragePath(context), cameraDir);
        return paths;
    }

    private static void addPath(List<String> paths, String storagePath, String cameraDir) {
        // A null storage path, such as when no card is present, adds nothing.
        if (storagePath == null) {
            return;
        }
        // The parts are joined as they are, with no separator added, so one of them must bring the
        // slash.
        String path = storagePath + cameraDir;
        // Only one trailing slash is dropped. Example: "/a/Camera/" becomes "/a/Camera", so its
        // hash matches a bucket path that has no slash.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // A duplicate is skipped, for example when both storage paths give the same folder, so no
        // bucket is listed twice.
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }
}
