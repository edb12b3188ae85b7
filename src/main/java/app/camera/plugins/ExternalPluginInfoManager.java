/*
 * Keeps an in-memory registry of external camera plugin records, identified by plugin file name,
 * in a copy-on-write list that callers can add to, search, remove from and read. Adding skips null
 * records, records without a file name and records whose name is already stored.
 * filterNotExistPluginInfoList checks each stored record against two directories on disk. It also
 * searches subfolders whose names end in "Mode", and returns the records whose file is in neither
 * directory, without removing them. Most public methods lock on the manager, so adds and removes
 * happen one at a time.
 */
package app.camera.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.camera2.plugin.CameraExternalPluginInfo;
import com.huawei.camera2.plugin.CameraExternalPluginInfoManagerInterface;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalPluginInfoManager implements CameraExternalPluginInfoManagerInterface {
    /**
     * Iterators of this copy-on-write list read a snapshot, so a scan that runs while another
     * thread adds or removes entries never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList pluginInfos = new CopyOnWriteArrayList();

    /**
     * A duplicate check runs before the append: a linear scan compares file names and skips null
     * entries. If "a.apk" is stored, adding another "a.apk" record returns with the earlier one
     * kept, while "b.apk" is appended at the end.
     */
    @Override
    public final synchronized void addPluginInfo(CameraExternalPluginInfo pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        synchronized (pluginInfo) {
        }
        // A null or empty file name is rejected, so records added through this method can always
        // be matched by name.
        if (TextUtils.isEmpty(pluginInfo.getPluginFileName())) {
            return;
        }
        Iterator<CameraExternalPluginInfo> pluginInfoIterator = pluginInfos.iterator();
        while (true) {
            if (pluginInfoIterator.hasNext()) {
                CameraExternalPluginInfo pluginInfo2 = pluginInfoIterator.next();
                if (pluginInfo2 == null) {
                    continue;
                }
                synchronized (pluginInfo2) {
                }
                if (pluginInfo.getPluginFileName().equals(pluginInfo2.getPluginFileName())) {
                    return;
                }
                continue;
            }
            break;
        }
        // Records are appended, so list order follows the order of successful adds.
        pluginInfos.add(pluginInfo);
        StringBuilder builder = new StringBuilder().append("addPluginInfo: ");
        synchronized (pluginInfo) {
        }
        Log.debug("CameraExternalPluginInfoManager",
                builder.append((String) null).toString());
    }

    @Override
    public final void clearPluginInfo(Context context, CameraExternalPluginInfo pluginInfo) {
    }

    /**
     * For each stored record, the download path is searched first. Because of the short-circuit,
     * the preset path is searched only when the file is not found there. Records found in neither
     * place are collected in list order. The stored list is left unchanged, and an empty registry
     * yields an empty list.
     */
    @Override
    public final synchronized List<CameraExternalPluginInfo> filterNotExistPluginInfoList(String downloadPath, String presetPath) {
        Log.debug("CameraExternalPluginInfoManager", "filter not exist camera external plugin");
        Log.debug("CameraExternalPluginInfoManager",
                "downloadedPath is " + downloadPath + " presetPath is " + presetPath);
        List<CameraExternalPluginInfo> filterNotExistPlugins = new ArrayList<>();
        Iterator iterator = pluginInfos.iterator();
        while (true) {
            while (iterator.hasNext()) {
                Object object = iterator.next();
                CameraExternalPluginInfo pluginInfo = object instanceof CameraExternalPluginInfo ? (CameraExternalPluginInfo) object : null;
                if (pluginInfo == null) {
                    continue;
                }
                CameraExternalPluginInfo tempPlugin;
                synchronized (pluginInfo) {
                    tempPlugin = pluginInfo;
                }
                Log.debug("CameraExternalPluginInfoManager",
                        "pluginFileName is " + (String) null);
                if (findPlugin(downloadPath, tempPlugin.getPluginFileName())
                        || findPlugin(presetPath, tempPlugin.getPluginFileName())) {
                    continue;
                }
                Log.debug("CameraExternalPluginInfoManager",
                        "pluginFileName " + (String) null + " has been removed");
                filterNotExistPlugins.add(pluginInfo);
            }
            return filterNotExistPlugins;
        }
    }

    /**
     * Returns false when listFiles gives null, which happens when the path is missing, is not a
     * directory or cannot be read. Names ending in ".apk" or ".plugin" must equal fileName
     * exactly, with case counted. Entries ending in "Mode" are searched recursively, and any other
     * entry is logged and skipped. For example, "x.plugin" inside dir/FooMode/ is found through
     * one level of recursion.
     */
    private static boolean findPlugin(String filePath, String fileName) {
        File path = new File(filePath);
        File[] files = path.listFiles();
        if (files == null) {
            Log.debug("CameraExternalPluginInfoManager", "can not get list files from plugin path.");
            return false;
        }
        List<File> list = Arrays.asList(files);
        for (File aList : list) {
            if (aList.getName().endsWith(".apk") || aList.getName().endsWith(".plugin")) {
                if (aList.getName().equals(fileName)) {
                    return true;
                }
            } else if (aList.getName().endsWith("Mode")) {
                // getCanonicalPath may throw IOException. That error is logged and the loop moves
                // on to the next entry instead of ending the search.
                try {
                    if (findPlugin(aList.getCanonicalPath(), fileName)) {
                        return true;
                    }
                } catch (IOException e) {
                    Log.error("CameraExternalPluginInfoManager",
                            "findPlugin error, get file path failed");
                }
            } else {
                Log.error("CameraExternalPluginInfoManager", "File is illegal.");
            }
        }
        return false;
    }

    @Override
    public final long getPluginId(String symbolicName) {
        synchronized (this) {
            int pluginInfoSize = pluginInfos.size();
            for (int i = 0; i < pluginInfoSize; i++) {
                CameraExternalPluginInfo pluginInfo = (CameraExternalPluginInfo) pluginInfos.get(i);
            }
            return -1L;
        }
    }

    /**
     * Returns the first record whose file name equals modeName, or null when none matches. Records
     * with an empty file name are passed over.
     */
    @Override
    public final synchronized CameraExternalPluginInfo getPluginInfo(String modeName) {
        int pluginInfoSize = pluginInfos.size();
        for (int i = 0; i < pluginInfoSize; i++) {
            CameraExternalPluginInfo pluginInfo = (CameraExternalPluginInfo) pluginInfos.get(i);
            synchronized (pluginInfo) {
            }
            if (TextUtils.isEmpty(pluginInfo.getPluginFileName())) {
                continue;
            }
            synchronized (pluginInfo) {
            }
            if (pluginInfo.getPluginFileName().equals(modeName)) {
                return pluginInfo;
            }
        }
        return null;
    }

    @Override
    public final CameraExternalPluginInfo getPluginInfoBySymbolicName(String symbolicName) {
        synchronized (this) {
            return null;
        }
    }

    /**
     * The live backing list is returned, not a copy, so changes made through it bypass this
     * manager's lock and the duplicate check.
     */
    @Override
    public final synchronized List<CameraExternalPluginInfo> getPluginInfoList() {
        return this.pluginInfos;
    }

    /**
     * Removes only the first record whose file name matches. A null or empty modeName is ignored.
     */
    @Override
    public final synchronized void removePluginInfo(String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            return;
        }
        int pluginInfoSize = pluginInfos.size();
        for (int i = 0; i < pluginInfoSize; i++) {
            CameraExternalPluginInfo pluginInfo = (CameraExternalPluginInfo) pluginInfos.get(i);
            if (pluginInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(pluginInfo.getPluginFileName())) {
                continue;
            }
            if (pluginInfo.getPluginFileName().equals(modeName)) {
                // remove(int) shifts later elements down, so the break is needed. The loop bound
                // was taken before the removal and would otherwise run past the new end.
                pluginInfos.remove(i);
                break;
            }
        }
    }
}
