/*
 * Loads optional split APK modules into the running process and starts the plugins they carry.
 * loadSplitPlugin maps a mode name through ModeRegistry to its component key and group, collects
 * the installed splits of that group, and hands them to startPlugins. startPlugins either builds a
 * BuiltinPluginActivator by reflection, after loadSplit has added the split's assets, dex and
 * native library paths, or passes flagged keys to SplitInstallManager. installedSplits records
 * what has started, so repeat calls count a plugin instead of restarting it, and removeSplit and
 * refreshNativePaths work from the same list. getModeEntries caches the visible modes whose split
 * is installed until the registry reports a change, while addedAssetPaths is static and shared by
 * every instance.
 */
package app.camera.plugins;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import app.plugin.cache.ComponentKey;
import app.plugin.cache.ModeRegistry;
import app.shortcut.NativeLibraryPathHelper;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class loads split plugin at runtime.
 */
public final class SplitPluginLoader {
    private static final String                        TAG                = "Split_" + SplitPluginLoader.class.getSimpleName();
    /**
     * Handles flagged component keys: startPlugins loads them through it, removeSplit unloads them
     * and resetSplitState releases it.
     */
    private final SplitInstallManager                  splitManager;

    /**
     * Cache behind getModeEntries; it is reused while it is non-empty and the registry reports no
     * split mode change, and clearModeEntries empties it.
     */
    private ArrayList<ModeEntry>                       modeEntries        = new ArrayList<>(10);
    private final ModeRegistry                         modeManager;
    /**
     * Static, so it gathers every path passed to addAssetAndDexPath across all instances, and as a
     * set it keeps a path added twice only once; a path is recorded before the reflective calls,
     * so it stays here even if they throw.
     */
    private static CopyOnWriteArraySet<String>         addedAssetPaths    = new CopyOnWriteArraySet<String>();
    /**
     * Keys whose plugin has been started or loaded; isPluginInstalled matches them by package name
     * only, so any later key with the same package name counts as already installed.
     */
    private ArrayList<ComponentKey>                    installedSplits    = new ArrayList<>(10);
    private final BuiltinPluginRegister                pluginRegister;

    SplitPluginLoader(BuiltinPluginRegister pluginRegister,
                      ModeRegistry            modeManager,
                      SplitInstallManager     splitManager) {
        this.pluginRegister = pluginRegister;
        this.modeManager = modeManager;
        this.splitManager = splitManager;
        installedSplits.clear();
    }

    /**
     * Set asset and dexDir path from split apk.
     *
     * @param context of activity
     * @param path of split apk
     * @throws IllegalAccessException IllegalAccessException
     * @throws NoSuchMethodException NoSuchMethodException
     * @throws InvocationTargetException InvocationTargetException
     */
    private static void addAssetAndDexPath(Context context, String path) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        addedAssetPaths.add(path);
        AssetManager activityAsset = context.getAssets();
        AssetManager applicatinAsset = context.getApplicationContext().getAssets();
        // addAssetPath is a hidden AssetManager method, so it is found by reflection, and the
        // Method taken from the activity's AssetManager is reused for the application's; both get
        // the path so the split's resources resolve through either context.
        Method method = activityAsset.getClass().getMethod("addAssetPath", new Class[]{String.class});
        Log log = Log.begin(TAG,"addAssetPath(activityAsset, path)");
        Object newObject =  method.invoke(activityAsset, path);
        log.end();
        Log.info(TAG, "activityAsset result=" + newObject);
        Log log1 = Log.begin(TAG,"addAssetPath(applicationAsset, path)");
        newObject =  method.invoke(applicatinAsset, path);
        log1.end();
        Log.info(TAG, "applicationAsset result=" + newObject);

        ClassLoader classLoader = context.getClassLoader();
        Log.debug(TAG, "bundle addDexPath Context : " + context);
        Log.debug(TAG, "bundle addDexPath ClassLoader : " + classLoader);
        // Only a PathClassLoader receives the split's dex path; with any other loader this step is
        // skipped.
        if (classLoader instanceof PathClassLoader) {
            Log.warn(TAG, "bundle addDexPath: " + path);
            PathClassLoader pathClassLoader = (PathClassLoader)classLoader;
            // If addDexPath cannot be found, NoSuchMethodException propagates to loadSplit, which
            // logs it, still adds the native paths and returns true.
            Method addDexPathMethod = PathClassLoader.class.getMethod("addDexPath", new Class[]{String.class});
            addDexPathMethod.invoke(pathClassLoader, path);
        }
    }

    /**
     * add native path to load its SO files
     *
     * @param context of activity
     * @param path of split apk
     */
    private static void addNativeLibPath(Context context, String path) {
        // One path per ABI is built with the '!/' form that points inside the APK, and both are
        // added whatever the device ABI, e.g. base/split_pano.apk gives
        // base/split_pano.apk!/lib/armeabi-v7a and base/split_pano.apk!/lib/arm64-v8a.
        String abiPath = path +
                "!/lib/armeabi-v7a";
        String abiPath2 = path +
                "!/lib/arm64-v8a";
        Log.warn(TAG, "bundle addNativePath : " + abiPath);
        Log.warn(TAG, "bundle addNativePath : " + abiPath2);
        // Any Throwable, errors included, is caught and only logged, so loadSplit still returns
        // true; if the first call throws, the arm64-v8a path is not added.
        try {
            // The paths go to the application context's class loader, whereas addAssetAndDexPath
            // uses the given context's loader.
            NativeLibraryPathHelper.addNativeLibraryPath(context.getApplicationContext().getClassLoader(), abiPath);
            NativeLibraryPathHelper.addNativeLibraryPath(context.getApplicationContext().getClassLoader(), abiPath2);
        } catch (Throwable e) {
            Log.error(TAG, "bundle addNativePath failed. " + e.getMessage());
        }
    }

    /**
     * Load plugin which is constructed in split apk module. and this is used at runtime.
     *
     * @param context context
     * @param splitName split name
     * @param className class name
     * @return instance of BuiltinPluginActivator.
     */
    private BuiltinPluginActivator loadPluginActivator(Context context, String splitName, String className) {
        Log log = Log.begin(TAG, "getSplitPlugin_ = " + splitName);
        BuiltinPluginActivator activator = null;
        // A null split name skips the installed checks and loadSplit, so the class is looked up
        // only among what the context's class loader already sees.
        if (splitName != null) {
            // Null is returned both for a split that is not installed and for one already recorded
            // in installedSplits; startPlugins checks isPluginInstalled itself before calling, so
            // from there the second case is not reached.
            if (!isSplitInstalled(context, splitName)) {
                Log.error(TAG, "isSplitInstalled failed : " + splitName);
                return null;
            } else if (isPluginInstalled(splitName)) {
                Log.error(TAG, "checkSplitInstalled Installed : " + splitName);
                return null;
            }
            // A failed loadSplit returns null without trying the class, so nothing from that split
            // is instantiated.
            boolean loadResult = loadSplit(context, splitName);
            if (!loadResult) {
                return null;
            }
        }
        // Then get builtin plugin.
        try {
            // The lookup uses the context's class loader, the one loadSplit gave the split's dex
            // path; the class needs a no-argument constructor, and a missing class, missing
            // constructor or exception from the constructor is logged and yields null.
            ClassLoader classLoader = context.getClassLoader();
            Class<?> classObject = classLoader.loadClass(className);
            Constructor<?> constructor = classObject.getDeclaredConstructor();
            // An instance that is not a BuiltinPluginActivator leaves activator null, so the
            // caller treats the key as not started.
            if ((constructor.newInstance() instanceof BuiltinPluginActivator)) {
                activator = (BuiltinPluginActivator)constructor.newInstance();
            }
        } catch (ClassNotFoundException e) {
            Log.warn(TAG, "ClassNotFoundException : " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error(TAG, "load plugin " + splitName + " class exception: " + e.getLocalizedMessage());
        }
        log.end();
        return activator;
    }

    /**
     * Query split name is in the installed splits list.
     *
     * @param splitName to be check
     */
    private boolean isPluginInstalled(String splitName) {
        // A linear scan matching on package name only; an empty name never matches.
        for (ComponentKey value : installedSplits) {
            if (!StringUtil.isEmptyString(splitName) && splitName.equals(value.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get added asset paths.
     *
     * @return added asset paths
     */
    public static CopyOnWriteArraySet<String> getAddedAssetPaths() {
        // Returns the live shared set, not a copy; as a CopyOnWriteArraySet it can be iterated
        // while paths are added without a ConcurrentModificationException.
        return addedAssetPaths;
    }

    /**
     * Get apk path from splitName
     *
     * @param context context
     * @param splitName splitName
     * @return the folder path if found, null if not found
     */
    @Nullable
    private static String findSplitSourceDir(Context context, String splitName) {
        if (splitName == null || context == null) {
            return null;
        }
        // splitNames and splitSourceDirs are parallel arrays, so the index of the name picks the
        // APK path, e.g. splitNames {a, b} with splitSourceDirs {/x/split_a.apk, /x/split_b.apk}
        // maps b to /x/split_b.apk.
        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames == null) {
            return null;
        } else {
            String[] splitSourceDirs = context.getApplicationInfo().splitSourceDirs;
            for (int i = 0; i < splitNames.length; ++i) {
                if (splitName.equals(splitNames[i])) {
                    // A null or too short splitSourceDirs makes the name resolve to null instead
                    // of throwing; with duplicate names the first one that has a path wins.
                    if (splitSourceDirs != null && splitSourceDirs.length > i) {
                        return splitSourceDirs[i];
                    }
                }
            }
            return null;
        }
    }

    /**
     * Query split name is in the installed splits list.
     *
     * @param splitName to be check
     */
    public static boolean isSplitInstalled(Context context, String splitName) {
        if (splitName == null || context == null) {
            return false;
        }
        // Checks only the split names declared for the app, not whether the split's code or paths
        // have been added to this process.
        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames == null) {
            return false;
        }
        for (String item : splitNames) {
            if (splitName.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Load split apk module into memory, and add its dex, library and resource path to current process
     * if it is not added.
     *
     * @param context to add asset, dex, library path
     * @param splitName to be loaded
     * @return result
     */
    public static boolean loadSplit(Context context, String splitName) {
        if (null == context) {
            return false;
        }

        // Null here covers a null or unknown split name, an app with no splits, and a name without
        // a matching source dir.
        String newSplitPath = findSplitSourceDir(context, splitName);
        if (newSplitPath == null) {
            return false;
        }

        try {
            // The returned split context is not used; only the NameNotFoundException matters,
            // making loadSplit return false before any path is added.
            context.createContextForSplit(splitName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "createContextForSplit failed : " + CameraUtil.getExceptionMessage(e));
            return false;
        }

        try {
            // Reflection failures are logged but do not stop the load: native paths are still
            // added and true is returned even if assets or dex were not added.
            addAssetAndDexPath(context, newSplitPath);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.error(TAG, "addDexPath failed : " + CameraUtil.getExceptionMessage(e));
        }

        addNativeLibPath(context, newSplitPath);
        // Print native library path for detail log
        NativeLibraryPathHelper.printNativeLibraryPath(context.getClassLoader(), "loadSplitAndAddPathToBase");
        // True means the split was found and createContextForSplit succeeded, not that every path
        // was added.
        return true;
    }

    /**
     * Start all specified plugins in split apk, installedSplits is used to record started split plugins.
     *
     * @param context context of activity
     * @param splitInfo to be installed plugins
     * @param packageName name of the mode group
     * @return number of loaded plugins
     */
    private int startPlugins(Context context, HashSet<ComponentKey> splitInfo, String packageName) {
        int installNum = 0;
        // The group name panorama_group_state selects a two-pass order; any other group name, null
        // included, takes the single pass in the else branch.
        boolean isPanoramaMode = "panorama_group_state".equals(packageName);
        if (isPanoramaMode) {
            HashSet<ComponentKey> otherPluings = new HashSet<>(30);
            // The panorama SO library plugins are started before the other panorama plugins.
            for (ComponentKey componentKey : splitInfo) {
                // Matching is by substring, so any package name that contains either marker is
                // treated as an SO library plugin.
                if (componentKey.getPackageName().contains("MorphoPanoramaSoLib") || componentKey.getPackageName().contains("ArcsoftPanoramaSoLib")) {
                    // An already started key still counts, so when every key was started earlier
                    // the total equals the set's size and loadSplitPlugin reports success.
                    if (this.isPluginInstalled(componentKey.getPackageName())) {
                        ++installNum;
                        Log.debug(TAG, "split installed : " + componentKey.getPackageName());
                        continue;
                    }
                    BuiltinPluginActivator splitPlugin = this.loadPluginActivator(context, componentKey.getPackageName(), componentKey.getClassName());
                    if (splitPlugin != null) {
                        Log log = Log.begin(TAG, "PanoramaSoLib start = " + splitPlugin);
                        // The key is recorded before start runs, so if start throws, the exception
                        // leaves startPlugins and the key still counts as installed on the next
                        // call.
                        this.installedSplits.add(componentKey);
                        splitPlugin.start(pluginRegister);
                        ++installNum;
                        log.end();
                    }
                } else {
                    otherPluings.add(componentKey);
                }
            }
            // HashSet iteration order is not defined, so the order among the remaining panorama
            // plugins, and among keys in the single pass, is not fixed.
            for (ComponentKey key : otherPluings) {
                if (this.isPluginInstalled(key.getPackageName())) {
                    ++installNum;
                    Log.debug(TAG, "checkSplitInstalled Installed : " + key.getPackageName());
                    continue;
                }
                BuiltinPluginActivator splitPlugin = this.loadPluginActivator(context, key.getPackageName(), key.getClassName());
                if (splitPlugin != null) {
                    Log log = Log.begin(TAG, "Panorama start = " + splitPlugin);
                    this.installedSplits.add(key);
                    splitPlugin.start(pluginRegister);
                    ++installNum;
                    log.end();
                }
            }
        } else {
            for (ComponentKey key : splitInfo) {
                String splitName = key.getPackageName();
                // A null package name skips this check; loadPluginActivator then looks up the
                // class without loading any split.
                if (splitName != null && isPluginInstalled(splitName)) {
                    Log.debug(TAG, "split installed : " + splitName);
                    installNum++;
                    continue;
                }

                BuiltinPluginActivator splitPlugin = null;
                // Unflagged keys start in-process through an activator; flagged keys go by split
                // name to SplitInstallManager.loadPlugin and count only when it returns true, with
                // no activator started here.
                if (!key.isFlagged()) {
                    splitPlugin = this.loadPluginActivator(context, splitName, key.getClassName());
                    Log log = Log.begin(TAG, "start = " + splitPlugin + ", getSplitName" + splitName);
                    if (null != splitPlugin) {
                        this.installedSplits.add(key);
                        splitPlugin.start(pluginRegister);
                        installNum++;
                        log.end();
                    }
                } else {
                    if (splitManager.loadPlugin(splitName)) {
                        this.installedSplits.add(key);
                        installNum++;
                    } else {
                        continue;
                    }
                }
            }
        }

        // Counts plugins now running, whether started in this call or earlier; keys that failed
        // make up the gap to the set's size.
        return installNum;
    }

    /**
     * Clear cache of modes
     */
    final void clearModeEntries() {
        Log.debug(TAG, "clearModeEntries");
        modeEntries.clear();
        // Both the local cache and the registry's are cleared, so the next getModeEntries rebuilds
        // from the registry.
        modeManager.clearModeEntries();
    }

    /**
     * Get the mode entries supported by installed splits.
     *
     * @param context context
     * @return instance of cached ModeEntries
     */
    final ArrayList<ModeEntry> getModeEntries(Context context) {
        // The cache is used only when non-empty, so a rebuild that found no modes is repeated on
        // every call.
        if (!modeEntries.isEmpty() && !modeManager.isSplitModesChanged()) {
            return modeEntries;
        }

        modeEntries.clear();
        // Resetting the flag first makes the list built below the cached answer until the registry
        // marks a change again.
        modeManager.resetSplitModesChanged();
        StringBuilder installedSplitModes = new StringBuilder(16);
        // Gathered only for the debug log, e.g. installed splits a and b give "a,b,".
        String[] splitNames = context.getApplicationInfo().splitNames;
        if (splitNames != null) {
            for (String splitName : splitNames) {
                installedSplitModes.append(splitName);
                installedSplitModes.append(",");
            }
        }
        Log.debug(TAG, "installedSplitModes=[ = {}", installedSplitModes, "]");

        StringBuilder availableSplitModes = new StringBuilder(16);
        Map<ModeEntry, ComponentKey> allSplitModes = modeManager.getVisibleModeEntries();
        // A mode with no package name is always kept and logged under its mode name; a mode whose
        // split is not installed is dropped.
        for (Map.Entry<ModeEntry, ComponentKey> nextItem : allSplitModes.entrySet()) {
            String splitName = nextItem.getValue().getPackageName();
            if (splitName == null) {
                splitName = nextItem.getKey().getName();
            } else if (!isSplitInstalled(context, splitName)) {
                continue;
            }
            availableSplitModes.append(splitName);
            availableSplitModes.append(",");

            modeEntries.add(nextItem.getKey());
        }
        Log.debug(TAG, "availableSplitModes=[ = {}", availableSplitModes, "]");
        // Returns the cached list itself, so callers hold the same object that the next rebuild
        // clears and refills.
        return modeEntries;
    }

    /**
     * Load split apk which associate to splitName, then install plugins in the split apk.
     *
     * @param context context of activity
     * @param splitName split name
     * @return true if all plugins were loaded
     */
    final boolean loadSplitPlugin(Context context, String splitName) {
        // Locking on this instance keeps two concurrent loads from both starting the same split.
        synchronized (this) {
            HashSet<ComponentKey> splitInfos = new HashSet<>(30);
            String packageName = null;
            // The mode entry for the name supplies the first key and its group; packageName holds
            // that group name, not a package.
            Map.Entry<ModeEntry, ComponentKey> entry = modeManager.findModeEntryForName(splitName);
            if (entry != null) {
                splitInfos.add(entry.getValue());
                packageName = entry.getKey().getGroupName();
            }
            // Other modes of the group join only if their split is installed, and one with a null
            // package name fails that check; the requested mode's own key joins even when its
            // split is missing, and if unflagged it then fails to start, making the result false.
            if (packageName != null) {
                Map<ModeEntry, ComponentKey> groupEntries = modeManager.getModesInGroup(packageName);
                for (Map.Entry<ModeEntry, ComponentKey> entry1 : groupEntries.entrySet()) {
                    if (isSplitInstalled(context, entry1.getValue().getPackageName())) {
                        splitInfos.add(entry1.getValue());
                    }
                }
            }
            if (splitInfos.isEmpty()) {
                Log.warn(TAG, "loadSplitPlugin " + splitName + " failed, no split info found");
                return false;
            }

            // Success requires every collected key to be running, e.g. 3 keys with one activator
            // failing give loadedCount 2 and false, while the other two stay started.
            int loadedCount = startPlugins(context, splitInfos, packageName);
            if (loadedCount != splitInfos.size()) {
                Log.warn(TAG, "loadSplitPlugin " + splitName + " failed, loadedCount=" + loadedCount + ", splitInfoCount=" + splitInfos.size());
                return false;
            }

            return true;
        }
    }

    /**
     * Refresh the native paths of all installed splits.
     *
     * @param context the context to get split apk path.
     */
    public final void refreshNativePaths(Context context) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        // Only unflagged keys are revisited, since flagged ones were loaded by SplitInstallManager
        // with no paths added here; keys whose source dir no longer resolves are skipped, and
        // asset and dex paths are not redone.
        for (ComponentKey componentKey : installedSplits) {
            if (!componentKey.isFlagged()) {
                String splitPath = findSplitSourceDir(context, componentKey.getPackageName());
                if (splitPath != null) {
                    addNativeLibPath(context, splitPath);
                }
            }
        }
        NativeLibraryPathHelper.printNativeLibraryPath(context.getClassLoader(), "refreshNativePath");
    }

    /**
     * Reset the state of the split install manager.
     */
    public final void resetSplitState() {
        splitManager.release();
    }

    /**
     * Remove my associated split.
     *
     * @param removedSplit need be removed from installed split modes.
     */
    public final void removeSplit(String removedSplit) {
        // Removes at most the first key with that package name; the break right after the removal
        // ends the loop before its iterator advances again.
        for (ComponentKey value : installedSplits) {
            if (!StringUtil.isEmptyString(removedSplit) && removedSplit.equals(value.getPackageName())) {
                Log.debug(TAG, "remove " + removedSplit);
                installedSplits.remove(value);
                break;
            }
        }
        // unloadPlugin runs whether or not a key matched, and the split's asset, dex and native
        // paths stay added to the process.
        splitManager.unloadPlugin(removedSplit);
    }

}
