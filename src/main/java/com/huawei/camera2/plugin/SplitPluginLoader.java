/*
 * Loads camera mode plugins that ship as APK splits into the running app. A mode name is resolved
 * through ModeEntries to its own split info plus the installed splits of its group. Each split not
 * yet in installedSplitInfos has its APK path added by reflection to the asset managers, the dex
 * path and the native library path. Its activator class is then instantiated and started against
 * the shared register. External plugins are handed to ExternalPluginLoader instead.
 * installedSplitInfos is per instance and prevents repeat starts, while the set of asset paths is
 * static and shared by every instance.
 */
package com.huawei.camera2.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.plugin.info.SplitInfo;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.util.ClassLoaderUtil;

import dalvik.system.PathClassLoader;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Load split plugin
 */
public class SplitPluginLoader {
    private static final String TAG = "Split_" + SplitPluginLoader.class.getSimpleName();
    private final BuiltinPluginRegister register;
    private final ModeEntries modeEntries;
    /**
     * Every APK path passed to addDexPath, shared across the process; a path added twice is stored
     * once, and the copy-on-write set lets readers iterate while paths are being added.
     */
    private static Set<String> sLoadedAssetPaths = new CopyOnWriteArraySet<String>();
    /**
     * Cache filled by getAvailableModeEntries; it is rebuilt when empty or when modeEntries
     * reports a change, and emptied by clearModeEntries.
     */
    private List<ModeEntry> availableModeEntrys = new ArrayList<ModeEntry>(10);
    private final ExternalPluginLoader externalPluginLoader;

    /**
     * Splits whose activator was started or that the external loader accepted; checkSplitInstalled
     * consults it so no split is started twice, and removeInstalledSplit drops entries so they can
     * be loaded again.
     */
    private List<SplitInfo> installedSplitInfos = new ArrayList<SplitInfo>(10);

    SplitPluginLoader(BuiltinPluginRegister register, ModeEntries modeEntries, ExternalPluginLoader externalPluginLoader) {
        this.register = register;
        this.modeEntries = modeEntries;
        this.externalPluginLoader = externalPluginLoader;
        installedSplitInfos.clear();
    }

    /**
     * Adds the split APK to the activity and application AssetManagers through addAssetPath, so
     * split resources resolve through either context. It then appends the path to the
     * PathClassLoader dex path so that getSplitPlugin can load activator classes. With any other
     * loader type the dex path is left unchanged. The path is recorded in sLoadedAssetPaths before
     * any reflection, so it stays recorded even if a later call throws to the caller.
     */
    private static void addDexPath(String path, Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        sLoadedAssetPaths.add(path);
        AssetManager am = context.getAssets();
        AssetManager appliAssetMgr = context.getApplicationContext().getAssets();

        // Looked up once from the activity manager's class and invoked on both managers.
        Method addAssertPath = am.getClass().getMethod("addAssetPath", String.class);
        Log mProfile = Log.begin(TAG, "addAssetPath(activityAsset, path)");
        Object intResult = addAssertPath.invoke(am, path);
        mProfile.end();
        Log.info(TAG, "activityAsset result=" + intResult);

        Log mProfile1 = Log.begin(TAG, "addAssetPath(applicationAsset, path)");
        Object intResult1 = addAssertPath.invoke(appliAssetMgr, path);
        mProfile1.end();
        Log.info(TAG, "applicationAsset result=" + intResult1);

        ClassLoader classLoader = context.getClassLoader();
        Log.debug(TAG, "bundle addDexPath Context : " + context);
        Log.debug(TAG, "bundle addDexPath ClassLoader : " + classLoader);
        if (classLoader instanceof PathClassLoader) {
            Log.debug(TAG, "bundle addDexPath: " + path);
            PathClassLoader pathClassLoader = (PathClassLoader) classLoader;
            Method addDexPath = PathClassLoader.class.getMethod("addDexPath", String.class);
            addDexPath.invoke(pathClassLoader, path);
        }

    }

    private static void addNativePath(String path, Context context) {
        // The "!/" form points inside the APK, so "/x/s.apk" becomes "/x/s.apk!/lib/armeabi-v7a";
        // only that ABI directory is added.
        String libraryPath = path + "!/lib/armeabi-v7a";

        Log.debug(TAG, "bundle addNativePath : " + libraryPath);
        // Any Throwable is logged and swallowed, so a native path failure never aborts loading the
        // split.
        try {
            ClassLoaderUtil.addNativePath(context.getApplicationContext().getClassLoader(), libraryPath);
        } catch (Throwable e) {
            Log.error(TAG, "bundle addNativePath failed. " + e.getMessage());
        }
    }

    /**
     * Returns the shared set itself rather than a copy, so callers see later additions.
     */
    public static Set<String> getLoadedAssetPath() {
        return sLoadedAssetPaths;
    }

    /**
     * Synchronized so concurrent loads do not interleave updates to installedSplitInfos. The
     * mode's own split is always added. Group members are added only when the app reports them
     * installed. The result is true only when every collected split was started, accepted or
     * already recorded.
     */
    synchronized boolean loadSplitPlugin(Context context, String modeName) {
        // The HashSet keeps the mode's own split from being counted twice when it reappears during
        // group iteration.
        Set<SplitInfo> splitInfos = new HashSet<SplitInfo>(30);
        String groupName = null;

        // An unknown mode leaves groupName null and the set empty, so the method returns false
        // below.
        Map.Entry<ModeEntry, SplitInfo> entry = modeEntries.get(modeName);
        if (entry != null) {
            splitInfos.add(entry.getValue());
            groupName = entry.getKey().getGroupName();
        }

        if (groupName != null) {
            for (Map.Entry<ModeEntry, SplitInfo> e : modeEntries.getGroup(groupName).entrySet()) {
                if (isSplitInstalled(context, e.getValue().getSplitName())) {
                    splitInfos.add(e.getValue());
                }
            }
        }

        if (splitInfos.isEmpty()) {
            Log.warn(TAG, "loadSplitPlugin " + modeName + " failed, no split info found");
            return false;
        }

        // Example: a group with three installed splits where one activator cannot be created
        // yields loadedCount 2 against 3, so the result is false. The two that started stay
        // recorded and running.
        int splitInfoCount = splitInfos.size();
        int loadedCount = loadSplitInfo(context, splitInfos, groupName);
        if (loadedCount != splitInfoCount) {
            Log.warn(TAG, "loadSplitPlugin " + modeName + " failed, loadedCount=" + loadedCount
                    + ", splitInfoCount=" + splitInfoCount);
            return false;
        }

        return true;
    }

    /**
     * Makes two passes. Splits whose names contain the two panorama SoLib markers start first, so
     * their native paths are in place before the remaining panorama splits start. Already recorded
     * splits still count, and external plugins get no special handling on this path.
     */
    private int loadPanoramaPlugin(Context context, Set<SplitInfo> splitInfoSet) {
        Set<SplitInfo> splits = new HashSet<SplitInfo>(30);
        int count = 0;
        for (SplitInfo info : splitInfoSet) {
            if (info.getSplitName().contains("MorphoPanoramaSoLib")
                    || info.getSplitName().contains("ArcsoftPanoramaSoLib")) {
                if (checkSplitInstalled(info.getSplitName())) {
                    Log.debug(TAG, "split installed : " + info.getSplitName());
                    count++;
                    continue;
                }
                BuiltinPluginActivator pluginActivator = getSplitPlugin(context,
                        info.getSplitName(), info.getActivatorClass());
                if (pluginActivator != null) {
                    Log mProfile = Log.begin(TAG, "PanoramaSoLib start = " + pluginActivator);
                    installedSplitInfos.add(info);
                    pluginActivator.start(register);
                    count++;
                    mProfile.end();
                }
            } else {
                splits.add(info);
            }
        }

        for (SplitInfo info : splits) {
            if (checkSplitInstalled(info.getSplitName())) {
                Log.debug(TAG, "checkSplitInstalled Installed : " + info.getSplitName());
                count++;
                continue;
            }
            BuiltinPluginActivator pluginActivator = getSplitPlugin(context,
                    info.getSplitName(), info.getActivatorClass());
            if (pluginActivator != null) {
                Log mProfile = Log.begin(TAG, "Panorama start = " + pluginActivator);
                installedSplitInfos.add(info);
                pluginActivator.start(register);
                count++;
                mProfile.end();
            }
        }
        return count;
    }

    private int loadSplitInfo(Context context, Set<SplitInfo> splitInfoSet, String groupName) {
        int count = 0;
        if ("panorama_group_state".equals(groupName)) {
            return loadPanoramaPlugin(context, splitInfoSet);
        }

        for (SplitInfo info : splitInfoSet) {
            String splitName = info.getSplitName();
            // A null split name never reaches checkSplitInstalled, so its activator is created and
            // started again on every call.
            if (splitName == null || !checkSplitInstalled(splitName)) {
                if (info.isExternalPlugin()) {
                    // A rejected external plugin is not counted, which makes loadSplitPlugin
                    // return false.
                    if (!externalPluginLoader.load(splitName)) {
                        continue;
                    }
                    installedSplitInfos.add(info);
                    count++;
                    continue;
                }
                BuiltinPluginActivator pluginActivator = getSplitPlugin(context,
                        splitName, info.getActivatorClass());
                Log mProfile = Log.begin(TAG, "start = " + pluginActivator + ", getSplitName" + splitName);
                if (pluginActivator != null) {
                    installedSplitInfos.add(info);
                    pluginActivator.start(register);
                    count++;
                    mProfile.end();
                }
            } else {
                Log.debug(TAG, "split installed : " + splitName);
                // Already recorded splits count as loaded, so repeat calls for the same mode
                // succeed.
                count++;
            }
        }
        return count;
    }

    /**
     * A null or empty name never matches.
     */
    private boolean checkSplitInstalled(String name) {
        for (SplitInfo info : installedSplitInfos) {
            if (!StringUtil.isEmptyString(name) && name.equals(info.getSplitName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the split is not among the app's installed splits, is already recorded, or
     * its paths cannot be added. A null splitName skips these checks and loads className from the
     * context's class loader directly. The class needs a no-argument constructor.
     */
    private BuiltinPluginActivator getSplitPlugin(Context context, String splitName, String className) {
        Log mProfile = Log.begin(TAG, "getSplitPlugin_ = " + splitName);
        BuiltinPluginActivator pluginActivator = null;

        if (splitName != null) {
            if (!isSplitInstalled(context, splitName)) {
                Log.debug(TAG, "isSplitInstalled failed : " + splitName);
                return null;
            }
            if (checkSplitInstalled(splitName)) {
                Log.debug(TAG, "checkSplitInstalled Installed : " + splitName);
                return null;
            }

            if (!loadSplitAndAddPathToBase(context, splitName)) {
                return null;
            }
        }

        try {
            Class<?> pluginClass = context.getClassLoader().loadClass(className);
            Constructor<?> objectConstructor = pluginClass.getDeclaredConstructor();
            // The constructor runs twice: the first instance serves only the instanceof test and
            // is dropped, and the second is returned.
            if (objectConstructor.newInstance() instanceof BuiltinPluginActivator) {
                pluginActivator = (BuiltinPluginActivator) objectConstructor.newInstance();
            }
        } catch (ClassNotFoundException e) {
            Log.warn(TAG, "ClassNotFoundException : " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error(TAG, "load plugin " + splitName + " class exception: " + e.getLocalizedMessage());
        }
        mProfile.end();
        return pluginActivator;
    }

    /**
     * Exact match against ApplicationInfo.splitNames; null arguments or no splits give false.
     */
    public static boolean isSplitInstalled(Context context, String splitName) {
        if (splitName == null || context == null) {
            return false;
        }

        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames == null) {
            return false;
        }
        for (String name : splitNames) {
            if (splitName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * splitNames and splitSourceDirs are read as parallel arrays: a name at index 1 returns
     * splitSourceDirs[1]. A missing name, or a dirs array too short for the index, gives null.
     */
    @Nullable
    private static String getSplitInstalledPath(Context context, String splitName) {
        if (splitName == null || context == null) {
            return null;
        }
        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames == null) {
            return null;
        }
        String[] splitSourceDirs = context.getApplicationInfo().splitSourceDirs;
        for (int i = 0; i < splitNames.length; i++) {
            if (splitName.equals(splitNames[i])) {
                if (splitSourceDirs != null && splitSourceDirs.length > i) {
                    return splitSourceDirs[i];
                }
            }
        }
        return null;
    }

    /**
     * Emptying the cache forces the next getAvailableModeEntries call to rebuild from modeEntries.
     */
    void clearModeEntries() {
        Log.debug(TAG, "clearModeEntries");
        availableModeEntrys.clear();
        modeEntries.clearSplitsMode();
    }

    /**
     * Removes the first matching record so that the next loadSplitPlugin reloads that split. The
     * break stops the loop right after removing from the ArrayList, which otherwise would throw
     * ConcurrentModificationException on the next iteration. The external loader is asked to
     * unload the name whether or not a record matched.
     */
    public void removeInstalledSplit(String splitName) {
        for (SplitInfo info : installedSplitInfos) {
            if (!StringUtil.isEmptyString(splitName) && splitName.equals(info.getSplitName())) {
                Log.debug(TAG, "remove " + splitName);
                installedSplitInfos.remove(info);
                break;
            }
        }
        externalPluginLoader.unload(splitName);
    }

    /**
     * Returns the internal list itself while it is non-empty and modeEntries is unchanged.
     * Otherwise it resets modeEntries and rebuilds the list. Entries without a split name are
     * always available, and split-backed entries only when their split is installed. An empty
     * result therefore triggers a rebuild on every call.
     */
    List<ModeEntry> getAvailableModeEntries(Context context) {
        if (availableModeEntrys.isEmpty() || modeEntries.isChanged()) {
            availableModeEntrys.clear();
            modeEntries.reset();
        } else {
            return availableModeEntrys;
        }

        StringBuilder listAppend = new StringBuilder(16);
        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames != null) {
            for (String splitName : splitNames) {
                listAppend.append(splitName).append(",");
            }
        }
        Log.debug(TAG, "installedSplitModes=[ = {}", new Serializable[]{listAppend, "]"});

        StringBuilder availableAppend = new StringBuilder(16);
        for (Map.Entry<ModeEntry, SplitInfo> e : modeEntries.getAll().entrySet()) {
            String splitName = e.getValue().getSplitName();
            if (splitName == null) {
                availableAppend.append(e.getKey().getName()).append(",");
                availableModeEntrys.add(e.getKey());
            } else if (isSplitInstalled(context, splitName)) {
                availableAppend.append(splitName).append(",");
                availableModeEntrys.add(e.getKey());
            }
        }
        Log.debug(TAG, "availableSplitModes=[ = {}", new Serializable[]{availableAppend, "]"});

        return availableModeEntrys;
    }

    /**
     * Fails with false when the context or installed path is missing, or when
     * createContextForSplit throws. Its returned context is not used. A failure in addDexPath is
     * only logged, and the method still adds the native path and returns true.
     */
    public static boolean loadSplitAndAddPathToBase(Context context, String splitName) {
        if (context == null) {
            return false;
        }
        String path = getSplitInstalledPath(context, splitName);
        if (path == null) {
            return false;
        }
        try {
            context.createContextForSplit(splitName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "createContextForSplit failed : " + CameraUtil.getExceptionMessage(e));
            return false;
        }
        try {
            addDexPath(path, context);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.error(TAG, "addDexPath failed : " + CameraUtil.getExceptionMessage(e));
        }
        addNativePath(path, context);
        ClassLoaderUtil.printNativeLibraryPath(context.getClassLoader(), "loadSplitAndAddPathToBase");
        return true;
    }

    /**
     * Re-adds the native library directory of each recorded non-external split; splits whose
     * installed path is no longer found are skipped.
     */
    public void refreshNativePath(Context context) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        for (SplitInfo info : installedSplitInfos) {
            if (!info.isExternalPlugin()) {
                String path = getSplitInstalledPath(context, info.getSplitName());
                if (path != null) {
                    addNativePath(path, context);
                }
            }
        }
        ClassLoaderUtil.printNativeLibraryPath(context.getClassLoader(), "refreshNativePath");
    }

    /**
     * Only the external loader is released; installedSplitInfos and the started activators are
     * left as they are.
     */
    public void release() {
        externalPluginLoader.release();
    }
}
