/*
 * Keeps an in-memory registry of external plugin records keyed by plugin file name and answers
 * lookups, removals and on-disk checks against it. Additions ignore null records, empty names and
 * names already registered, so addPluginInfo lets each file name in at most once.
 * filterNotExistPluginInfoList walks the registry and, through the recursive findPlugin search,
 * returns the records whose file is in neither the download nor the preset directory. The public
 * methods that touch the list are synchronized on the manager, and the list itself is
 * copy-on-write.
 */
package com.huawei.camera2.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plugin info management.
 */
public class CameraExternalPluginInfoManagerImpl implements CameraExternalPluginInfoManagerInterface {
    private static final String TAG = "CameraExternalPluginInfoManager";

    /**
     * Copy-on-write, so callers of getPluginInfoList can iterate it while the manager adds or
     * removes entries without a ConcurrentModificationException.
     */
    private List<CameraExternalPluginInfo> cameraPluginList = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void addPluginInfo(CameraExternalPluginInfo pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        String addFileName = pluginInfo.getPluginFileName();
        if (TextUtils.isEmpty(addFileName)) {
            return;
        }
        // A record whose name is already present is dropped without a log entry, and the first
        // registered record is kept.
        for (CameraExternalPluginInfo info : cameraPluginList) {
            if (info != null && addFileName.equals(info.getPluginFileName())) {
                return;
            }
        }
        cameraPluginList.add(pluginInfo);
        Log.debug(TAG, "addPluginInfo: " + pluginInfo.getPluginFileName());
    }

    /**
     * Returns true once targetFileName equals the name of an .apk or .plugin file directly in
     * downloadedPath or, searched recursively, in any entry whose name ends in Mode; other entries
     * are logged and skipped.
     */
    private boolean findPlugin(String downloadedPath, String targetFileName) {
        File[] downloadFiles = new File(downloadedPath).listFiles();
        // listFiles gives null for a missing path, a non-directory or an I/O error, and each of
        // these counts as not found.
        if (downloadFiles == null) {
            Log.debug(TAG, "can not get list files from plugin path.");
            return false;
        }
        for (File file : Arrays.asList(downloadFiles)) {
            if (file.getName().endsWith(".apk") || file.getName().endsWith(".plugin")) {
                // The match is exact and case-sensitive, so the record name must carry its
                // extension: a record named x.apk matches only a file named x.apk.
                if (file.getName().equals(targetFileName)) {
                    return true;
                }
            } else if (file.getName().endsWith("Mode")) {
                try {
                    // An entry ending in Mode that is a plain file lists as null and yields false;
                    // a failed getCanonicalPath is logged and the search moves on to the next
                    // entry.
                    if (findPlugin(file.getCanonicalPath(), targetFileName)) {
                        return true;
                    }
                } catch (IOException e) {
                    Log.error(TAG, "findPlugin error, get file path failed");
                }
            } else {
                Log.error(TAG, "File is illegal.");
            }
        }

        return false;
    }

    @Override
    public synchronized List<CameraExternalPluginInfo> filterNotExistPluginInfoList(String downLoadDirPath, String presetDirPath) {
        Log.debug(TAG, "filter not exist camera external plugin");
        Log.debug(TAG, "downloadedPath is " + downLoadDirPath + " presetPath is " + presetDirPath);
        List<CameraExternalPluginInfo> list = new ArrayList<>();
        for (Object object : cameraPluginList) {
            CameraExternalPluginInfo info = null;
            if (object instanceof CameraExternalPluginInfo) {
                info = (CameraExternalPluginInfo) object;
            }
            if (info == null) {
                continue;
            }
            String fileName = info.getPluginFileName();
            Log.debug(TAG, "pluginFileName is " + fileName);
            // Determine if the plugin exists under 'downloaded' and 'preset' directories.
            if (findPlugin(downLoadDirPath, fileName)) {
                continue;
            }
            if (findPlugin(presetDirPath, fileName)) {
                continue;
            }
            Log.debug(TAG, "pluginFileName " + fileName + " has been removed");
            list.add(info);
        }
        return list;
    }

    @Override
    public synchronized long getPluginId(String symbolicName) {
        int count = cameraPluginList.size();
        for (int i = 0; i < count; i++) {
            CameraExternalPluginInfo info = cameraPluginList.get(i);
        }
        return -1;
    }

    @Override
    public synchronized CameraExternalPluginInfo getPluginInfo(String fileName) {
        // Get CameraExternalPluginInfo
        int size = cameraPluginList.size();
        for (int i = 0; i < size; i++) {
            CameraExternalPluginInfo info = cameraPluginList.get(i);
            // Returns the first record whose non-empty name equals fileName; a null or empty
            // fileName never matches.
            if (!TextUtils.isEmpty(info.getPluginFileName()) && info.getPluginFileName().equals(fileName)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public synchronized CameraExternalPluginInfo getPluginInfoBySymbolicName(String symbolicName) {
        return null;
    }

    @Override
    public synchronized List<CameraExternalPluginInfo> getPluginInfoList() {
        return cameraPluginList;
    }

    @Override
    public void clearPluginInfo(Context context, CameraExternalPluginInfo cameraExternalPluginInfo) {
    }

    @Override
    public synchronized void removePluginInfo(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        int size = cameraPluginList.size();
        for (int i = 0; i < size; i++) {
            CameraExternalPluginInfo pluginInfo = cameraPluginList.get(i);
            if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.pluginFileName) && pluginInfo.pluginFileName.equals(fileName)) {
                cameraPluginList.remove(i);
                // Stopping here matters: size was read before the loop, so going on after remove
                // could index past the end of the now shorter list.
                break;
            }
        }
    }
}
