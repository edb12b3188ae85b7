package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.secure.android.common.util.LogsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the watermarks the manager offers: the built-in ones from the folder the camera names, and
 * the theme watermarks unpacked under files/watermark.
 */
public final class WatermarkLoader {
    private static final String TAG = "WM_WatermarkLoader";

    /**
     * Root folder of the built-in watermarks, one folder per watermark named "wm_type_index_flag".
     */
    public String buildinRootPath;

    /**
     * Counts the clears; a theme load started before the last clear hands its result to nobody.
     */
    private volatile int generation;

    /**
     * Creates the loader.
     *
     * @param context a context
     */
    public WatermarkLoader(Context context) {
        LogsUtil.d(TAG, "WatermarkLoader for " + context.getPackageName());
    }

    /**
     * Loads the theme watermarks in the background and hands them to the listener on the main
     * thread.
     *
     * @param context a context, for the files folder
     * @param listener told of the theme watermarks
     */
    public void loadThemeWatermarks(Context context, ThemeLoadListener listener) {
        // Captured before the scan. If clearThemeWatermarks bumps generation meanwhile, the result
        // is dropped and the listener is never called.
        final int started = generation;
        WatermarkDetector.startDetect(context, resources -> {
            if (started != generation) {
                LogsUtil.d(TAG, "loadThemeWatermarks: cleared meanwhile");
                return;
            }
            listener.onThemesLoaded(resources);
        });
    }

    /**
     * Looks again for the theme watermarks and tells the listener what was found.
     *
     * @param context a context, for the files folder
     * @param listener told of the theme watermarks
     */
    public void loadWatermarks(Context context, ViewEventListener listener) {
        // No generation check here, so a clear does not stop this listener from being called.
        WatermarkDetector.startDetect(context, listener);
    }

    /**
     * Drops the theme watermark loads still running, so none reaches a manager that is gone.
     *
     * @param context a context
     */
    public void clearThemeWatermarks(Context context) {
        // The new value differs from every generation captured earlier, so each pending theme load
        // sees the change and drops its result.
        generation++;
        LogsUtil.d(TAG, "clearThemeWatermarks");
    }

    /**
     * Lists the built-in watermarks of one type: the folders under the root named
     * "wm_type_...", in name order.
     *
     * @param modelType the watermark type
     * @return the watermarks, each with its folder as code and the folder's name
     */
    public List<PriorityItem> getWatermarks(int modelType) {
        List<PriorityItem> watermarks = new ArrayList<>();
        if (TextUtils.isEmpty(buildinRootPath)) {
            LogsUtil.d(TAG, "getWatermarks: no built-in root");
            return watermarks;
        }
        File[] folders = FileUtils.getFile(buildinRootPath).listFiles();
        // listFiles returns null for a missing or unreadable root or a plain file, which gives an
        // empty list.
        if (folders == null) {
            return watermarks;
        }
        // The sort makes the result follow file name order, since listFiles gives no order of its
        // own.
        Arrays.sort(folders);
        // The trailing underscore keeps type 1 from also matching "wm_10_..." folders.
        String prefix = "wm_" + modelType + "_";
        for (File folder : folders) {
            if (folder.isDirectory() && folder.getName().startsWith(prefix)) {
                PriorityItem item = new PriorityItem();
                item.code = folder.getPath();
                item.name = folder.getName();
                watermarks.add(item);
            }
        }
        LogsUtil.d(TAG, "getWatermarks type " + modelType + ":" + watermarks.size());
        return watermarks;
    }
}
