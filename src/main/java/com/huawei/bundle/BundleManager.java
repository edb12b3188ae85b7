/*
 * Starts one shared OSGi framework (Apache Felix) when the class loads, then scans plugin
 * directories and installs, updates or reuses plugin bundles. Each bundle it handles is registered
 * with the application's external plugin info manager. The framework configuration is built from
 * two exported-package property files plus storage settings, and a stored marker decides whether
 * bundle storage is wiped. Each install compares a version stored under "versionName_" plus the
 * file path against the plugin's own version to choose reuse, install or update.
 * initExtensionPoints must run before initAllBundles, because plugin info is recorded only once a
 * plugin manager is set.
 */
package com.huawei.bundle;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.plugin.CameraExternalPluginInfo;
import com.huawei.camera2.plugin.CameraKitPluginChecker;
import com.huawei.camera2.plugin.CameraKitPluginInfo;
import app.camera.plugins.ModePluginManager;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileInputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;

/**
 * Manages the OSGi framework and the camera plugin bundles.
 */
public class BundleManager {
    private static final String TAG = BundleManager.class.getSimpleName();

    /**
     * Single framework shared by all instances, created and started in the static initializer, so
     * every BundleManager works against the same bundle context.
     */
    private static Framework sFramework;
    /**
     * Cast from the constructor's Context and set to null by onDestory. After that, plugin info is
     * neither recorded nor removed and getBundleId returns -1.
     */
    private CameraApplication cameraApplication;
    private String startupMode;
    private boolean isStartupModeExitedInBuiltin;
    /**
     * Set by initExtensionPoints; while it is null, savePluginInfo drops every plugin it is given.
     */
    private ModePluginManager pluginManager;
    /**
     * Opened in initExtensionPoints, refreshed by refreshServiceTracker and closed by
     * quitFramework, always against the static framework's bundle context.
     */
    private ServiceTrackerManager mServiceTrackerManager = new ServiceTrackerManager();
    /**
     * Preference key for the current install, "versionName_" plus the file path. installBundle
     * rebuilds it before calling checkIfNeedInstall, which reads it, so that order must hold.
     */
    private StringBuilder versionKey;

    static {
        Log.begin(TAG, "frameworkFactory.newFramework");
        FrameworkFactory frameworkFactory = new FrameworkFactory();
        // createFrameworkConfig runs here before sFramework is assigned; it only reads properties
        // and preferences.
        sFramework = frameworkFactory.newFramework(createFrameworkConfig());
        AppUtil.setFramework(sFramework);
        Log.end(TAG, "frameworkFactory.newFramework");

        try {
            Log.begin(TAG, "sFramework.start");
            // A start failure is only logged, so later calls still use this framework object even
            // though it did not start.
            sFramework.start();
            Log.end(TAG, "sFramework.start");
        } catch (BundleException e) {
            Log.d(TAG, "sFramework start failed", e);
        }
    }

    /**
     * Constructor of BundleManager.
     * @param isExitedInBuiltin whether the startup mode exists in the builtin package.
     * @param startMode start mode.
     * @param context application context.
     */
    public BundleManager(boolean isExitedInBuiltin, String startMode, Context context) {
        this.isStartupModeExitedInBuiltin = isExitedInBuiltin;
        this.startupMode = startMode;
        // Throws ClassCastException unless the context passed is the CameraApplication itself.
        this.cameraApplication = (CameraApplication) context;
    }

    /**
     * Decision returned by checkIfNeedInstall. REUSE only registers the bundle already installed,
     * INSTALL installs fresh, and UPDATE first uninstalls the bundle at the same location.
     */
    private static enum BundleOperation {
        REUSE,
        INSTALL,
        UPDATE
    }

    /**
     * Load the export configuration properties.
     *
     * @param keyName
     *            resource path of the properties file
     * @return A <code>Properties</code> object, empty if the requested
     *         properties could not be loaded.
     */
    public static Properties loadExportProperties(String keyName) {
        // Read the properties file.
        Properties props = new Properties();
        // Resolved through this class's loader, so the key is a resource path such as the assets
        // paths used by createFrameworkConfig.
        ClassLoader classLoader = BundleManager.class.getClassLoader();
        URL propURL = null;
        if (classLoader != null) {
            propURL = classLoader.getResource(keyName);
            Log.d(TAG, "loadExportProperties propURL = " + propURL);
        }
        if (propURL != null) {
            InputStream inputStream = null;
            try {
                URLConnection urlConnection = propURL.openConnection();
                inputStream = urlConnection.getInputStream();
                // On success the stream is closed in the try. Any failure falls to the catch,
                // which closes the stream and returns the Properties as they stand, empty if
                // nothing was read.
                props.load(inputStream);
                inputStream.close();
            } catch (Exception ex) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        // Ignore
                    }
                }
                Log.e(TAG, "Unable to load export configuration properties.", ex);
            }
        }
        return props;
    }

    /**
     * Closes all service trackers.
     */
    public void quitFramework() {
        Log.begin(TAG, "quitFramework");
        try {
            if (pluginManager != null) {
                // Clears the builtin startup flag on the plugin manager before the trackers close.
                pluginManager.setStartupModeExistedInBuiltin(false);
            }
            // Only the service trackers are closed here; the static framework itself is not
            // stopped.
            mServiceTrackerManager.closeAll();
        } catch (IllegalStateException e) {
            Log.d(TAG, "sFramework stop failed", e);
        }

        Log.end(TAG, "quitFramework");
    }

    /**
     * Releases the application reference.
     */
    public void onDestory() {
        this.cameraApplication = null;
    }

    /**
     * initialize ExtensionPoints
     * @param mPluginManager plugin manager
     */
    public void initExtensionPoints(ModePluginManager mPluginManager) {
        Log.d(TAG, "initExtensionPoints " + mPluginManager);
        // Trackers are opened before pluginManager is stored. Because savePluginInfo checks that
        // field, plugins installed before this call are not recorded.
        mServiceTrackerManager.open(sFramework.getBundleContext(), mPluginManager);
        this.pluginManager = mPluginManager;
    }

    private static Map<String, String> createFrameworkConfig() {
        ArrayMap<String, String> result = new ArrayMap<>();
        Properties config = new Properties();
        Properties hwcamera_prop = loadExportProperties("assets/hwcamera_export.properties");
        Properties devkit_prop = loadExportProperties("assets/devkit_export.properties");
        String hwcamera_propProperty = hwcamera_prop.getProperty("org.osgi.framework.system.packages.extra");
        String devkit_propProperty = devkit_prop.getProperty("org.osgi.framework.system.packages.extra");
        // If either file lacks the extra-packages key, an empty map is returned. The framework
        // then gets none of the storage, clean or parent loader settings below.
        if (hwcamera_propProperty == null || devkit_propProperty == null) {
            return result;
        }
        String value;
        // Joins the two lists with exactly one comma: "a,b" and "c" give "a,b,c", and "a,b," with
        // "c" also gives "a,b,c".
        if (!hwcamera_propProperty.endsWith(",")) {
            value = hwcamera_propProperty + "," + devkit_propProperty;
        } else {
            value = hwcamera_propProperty + devkit_propProperty;
        }

        config.put("org.osgi.framework.system.packages.extra", value);

        // Turns off Felix's URL handlers service.
        config.put("felix.service.urlhandlers", "false");

        // A stored marker that differs from the fixed value, including the empty default on first
        // run, triggers three steps. Storage is cleaned at framework init, FileUtil.delete runs on
        // the context, and the new marker is written so this happens once per change.
        if (!"20180331".equals(
                PreferencesUtil.readString(
                        "persist_forever", "bundle_version_key", ""))) {
            config.put("org.osgi.framework.storage.clean", "onFirstInit");
            FileUtil.delete(AppUtil.getContext());
            Log.d(TAG, "add clean tag because of update!");
            PreferencesUtil.writeString(
                    "persist_forever", "bundle_version_key", "20180331");
        }

        try {
            // Storage goes in the parent directory of a newly created temp file, and the bundle
            // parent "app" makes boot delegation use the application class loader. If creating the
            // temp file fails, both settings are skipped.
            config.put("org.osgi.framework.storage", File.createTempFile(TAG, "launcher").getParent());
            config.put("org.osgi.framework.bundle.parent", "app");
        } catch (IOException e) {
            Log.d(TAG, "creating storage", e);
        }

        // Copies the Properties into the String map that newFramework takes; only entries whose
        // key and value are strings are carried over.
        Set<String> propertySet = config.stringPropertyNames();
        for (String currentPropertyKey : propertySet) {
            String newValue = config.getProperty(currentPropertyKey);
            result.put(currentPropertyKey, newValue);
        }

        return result;
    }

    /**
     * Linear scan of all installed bundles for one whose location equals the given path. Returns
     * null for a null or empty path, or when nothing matches.
     */
    private Bundle getPreInstallBundle(String location) {
        Bundle bundle = null;

        if ((location == null) || (location.isEmpty())) {
            return bundle;
        }
        Bundle[] bundles = sFramework.getBundleContext().getBundles();

        for (int i = 0; i < bundles.length; ++i) {
            if (bundles[i] != null && location.equals(bundles[i].getLocation())) {
                return bundles[i];
            }
        }
        return bundle;
    }

    /**
     * Installs the bundle at the given location.
     * @param location file path
     * @return true if success
     */
    public boolean installBundle(String location) {
        // result stays true on the REUSE path and on a successful install. It turns false for a
        // null path, a missing framework or context, or an IO or bundle failure, while a failed
        // uninstall during UPDATE throws a RuntimeException instead.
        boolean result = true;
        if (location == null) {
            result = false;
        } else {
            long start_time = System.currentTimeMillis();
            CameraKitPluginInfo cameraKitPluginInfo = CameraKitPluginChecker.parsePluginInfo(location);
            String pluginVersionName = cameraKitPluginInfo.getVersionName();
            // Example: path "/data/x.apk" gives the key "versionName_/data/x.apk".
            versionKey = new StringBuilder("versionName_");
            versionKey.append(location);
            BundleOperation operation = checkIfNeedInstall(location, pluginVersionName);
            if (operation == BundleOperation.REUSE) {
                // Nothing is installed here; the existing bundles at this location are only
                // registered with the application.
                savePluginInfos(location);
                Log.d(TAG, "bundle has already installed: " + location);
                Log.d(TAG, "getInstalledBundle consume time" + (System.currentTimeMillis() - start_time) + " ms");
            } else {
                InputStream ins = null;
                try {
                    ins = new FileInputStream(location);
                    // Returning here still runs the finally block, which closes the stream opened
                    // above.
                    if (sFramework == null) {
                        return false;
                    }
                    if (sFramework.getBundleContext() == null) {
                        return false;
                    }
                    // The old bundle is removed first because OSGi's installBundle returns the
                    // bundle already installed at the same location instead of reading the new
                    // stream.
                    if (operation == BundleOperation.UPDATE) {
                        try {
                            Bundle bundle = getPreInstallBundle(location);
                            if (bundle != null) {
                                Log.begin(TAG, "uninstallBundle " + bundle);
                                bundle.uninstall();
                                Log.end(TAG, "uninstallBundle " + bundle);
                            }
                        } catch (BundleException e1) {
                            throw new RuntimeException("Error occur when uninstallBundle " + location);
                        }
                    }
                    Log.begin(TAG, "installBundle " + location);
                    Bundle bun = sFramework.getBundleContext().installBundle(location, ins);
                    Log.end(TAG, "installBundle " + location);

                    // Keeps the text after the last separator, so "/a/b/x.apk" gives "x.apk". With
                    // no separator, lastIndexOf is -1 and the whole path is kept.
                    String fileName = location.substring(location.lastIndexOf(File.separator)
                                + 1
                                , location.length());
                    String symbolicName = bun.getSymbolicName();
                    Log.d(TAG, "savePluginInfo, fileName = " + fileName + ", symbolicName = " + symbolicName
                            + "bundle = " + location);
                    savePluginInfo(symbolicName, fileName, location, bun);

                    Log.d(TAG, "persistValue: " + location + "and plugin version is:" + pluginVersionName);
                    // The version is stored only after a successful install, so a failed install
                    // keeps the old value and the next check decides again.
                    PreferencesUtil.writeString("persist_forever", versionKey.toString(),
                            pluginVersionName);
                } catch (IOException | BundleException e) {
                    Log.e(TAG, "install bundle failed", e);
                    result = false;
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * check if need install bundle or plugin package.
     * @param location Bundle or plugin package path.
     * @param pluginVersionName Plugin version name.
     * @return INSTALL or UPDATE if the bundle has to be (re)installed, REUSE if the plugin is already installed
     *      and need not be installed again.
     */
    private BundleOperation checkIfNeedInstall(String location, String pluginVersionName) {
        BundleOperation result;
        // An empty installed list means nothing is installed yet, so every plugin gets INSTALL.
        List<String> listBundle = FileUtil.getInstalledBundle(AppUtil.getContext());
        if (listBundle.size() > 0) {
            // A non-empty entry stored under the bare path forces an UPDATE. The entry is removed
            // first, so the forced update happens once.
            String strTime = PreferencesUtil.readString(
                    "persist_forever", location, "");

            if (!StringUtil.isEmptyString(strTime)) {
                PreferencesUtil.removeKey("persist_forever", location,
                        3, 63);
                Log.d(TAG, "modifiedtime is not empty, the bundle needs to update.");
                result = BundleOperation.UPDATE;
            } else {
                String strVersionName = PreferencesUtil.readString(
                        "persist_forever", versionKey.toString(), "");
                // No stored version under versionKey means this path was never installed through
                // installBundle.
                if ("".equals(strVersionName)) {
                    Log.d(TAG, "there is no persistValue ");
                    result = BundleOperation.INSTALL;
                } else if (pluginVersionName != null && compareVersionName(pluginVersionName, strVersionName) > 0) {
                    Log.d(TAG, "the bundle is modefied and need to install: " + location);
                    result = BundleOperation.UPDATE;
                } else {
                    // With the same or an older version, the plugin is reinstalled only if its
                    // path is missing from the installed list; otherwise it is reused.
                    if (!listBundle.contains(location)) {
                        Log.d(TAG, "the bundle needs to reinstall: " + location);
                        result = BundleOperation.INSTALL;
                    } else {
                        Log.d(TAG, "the bundle is not the newest: " + location);
                        result = BundleOperation.REUSE;
                    }
                }
            }
        } else {
            Log.d(TAG, "there is no bundle ");
            result = BundleOperation.INSTALL;
        }
        return result;
    }

    /**
     * Compares dot-separated parts as numbers, padding the shorter name with "0". For example,
     * "1.10" vs "1.9" is positive because 10 > 9, and "1.0" vs "1" is 0. If either part is not a
     * number, both parts are compared as text, so "1a" vs "2" compares "1a" with "2".
     */
    private static int compareVersionName(String left, String right) {
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        int length = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < length; i++) {
            String leftPart = i < leftParts.length ? leftParts[i].trim() : "0";
            String rightPart = i < rightParts.length ? rightParts[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(leftPart), Long.parseLong(rightPart));
            } catch (NumberFormatException e) {
                result = leftPart.compareTo(rightPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * if the bundle has already installed, save the plugin info of the matching installed bundles
     */
    private void savePluginInfos(String location) {
        // Registers every bundle whose location equals the path, with the file name taken after
        // the last separator as in installBundle.
        Bundle[] bundles = sFramework.getBundleContext().getBundles();

        for (int i = 0; i < bundles.length; ++i) {
            if (bundles[i] != null && location.equals(bundles[i].getLocation())) {
                String fileName = location.substring(location.lastIndexOf(File.separator)
                          + 1
                        , location.length());
                savePluginInfo(bundles[i].getSymbolicName(), fileName, location, bundles[i]);
                Log.d(TAG, "savePluginInfo: " + fileName);
            }
        }
    }

    /**
     * add externalPluginInfo to CameraApplication
     */
    private void savePluginInfo(String symbolName, String fileName, String code, Bundle bundle) {
        // Exits silently for an empty symbolic name, no plugin manager yet, or a released
        // application. Callers pass the bundle location as the code argument.
        if (TextUtils.isEmpty(symbolName)) {
            return;
        }
        if (this.pluginManager == null) {
            Log.e(TAG, "savePluginInfo ignored, pluginManager is null");
            return;
        }
        if (this.cameraApplication != null) {
            this.cameraApplication.getCameraExternalPluginInfoManager().addPluginInfo(new CameraExternalPluginInfo(fileName, code, bundle));
        }
    }

    @SuppressWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
    /**
     * return BundleData by Bundle
     */
    private BundleData getBundleData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        BundleData bundleData = new BundleData();
        bundleData.id = bundle.getBundleId();
        bundleData.location = bundle.getLocation();
        bundleData.name = getBundleName(bundle);
        bundleData.symbolName = bundle.getSymbolicName();
        bundleData.version = bundle.getVersion().toString();
        return bundleData;
    }

    private BundleContext getBundleContext() {
        return sFramework.getBundleContext();
    }

    /**
     * initialize all bundles
     * @param context Application or activity context
     */
    public void initAllBundles(Context context) {
        initCoreBundles(context);
    }

    @SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    // Initialize all plugins
    private void initCoreBundles(Context context) {
        // initialize bundles to match the cust at first start
        String custModeList = CustomConfigurationUtil.custModePosition();
        if (!custModeList.equals("")) {
            // isFirstEntryCamera writes its marker on the first call, so this copy runs at most
            // once per marker even if some copies fail.
            if (isFirstEntryCamera()) {
                String[] custMode = custModeList.split(",");
                int custModeLength = custMode.length;
                String installDirectory = BundleUtil.getBundlePath(context, "plugins").getPath();
                for (int index = 0; index < custModeLength; index++) {
                    Log.d(TAG, "cust position for " + custMode[index]);
                    // Each listed mode is lowercased with Locale.US. The .apk in the system folder
                    // is preferred, and the .plugin is copied only when no .apk exists.
                    String apkFileName = "/system/cameraplugins/apk/"
                            + custMode[index].toLowerCase(Locale.US)
                            + ".apk";
                    String pluginFileName = "/system/cameraplugins/apk/"
                            + custMode[index].toLowerCase(Locale.US)
                            + ".plugin";
                    if (FileUtil.isFileExist(apkFileName)) {
                        FileUtil.copyFileToInstallDirectoy(apkFileName, installDirectory);
                    } else if (FileUtil.isFileExist(pluginFileName)) {
                        FileUtil.copyFileToInstallDirectoy(pluginFileName, installDirectory);
                    }
                }
            }
        }

        File externalBundleDirectory = BundleUtil.getExternalBundlePath(context, "plugins");
        File bundleDirectory = BundleUtil.getBundlePath(context, "plugins");
        // External plugin files are moved into the install directory before any install, so the
        // second scan below picks them up.
        moveExternalPluginFileToInstallDirectoy(externalBundleDirectory, bundleDirectory);

        // Preset plugins are installed before those in the install directory.
        initBundlesWithPath(ArUtil.getPresetPluginPath());
        initBundlesWithPath(bundleDirectory.getPath());
    }

    private void moveExternalPluginFileToInstallDirectoy(File externalBundleDirectory, File bundleDirectory) {
        // Nothing happens unless both directories exist. The external directory is deleted
        // afterwards, and the log line appears only if that delete succeeds.
        if (!externalBundleDirectory.exists() || !bundleDirectory.exists()) {
            return;
        }
        filterPluginFileFromBundleDirectory(externalBundleDirectory, 0);
        if (externalBundleDirectory.delete()) {
            Log.i(TAG, "moveExternalPluginFileToInstallDirectoy complete");
        }
    }

    // action 0 moves the plugin files to the install directory, action 1 installs them
    private void filterPluginFileFromBundleDirectory(File bundleDirectory, int action) {
        // Files are ordered by name, then sortFileList may move preset mode entries to the front.
        // Files ending in .tempplugin are deleted, .apk and .plugin files are moved or installed
        // according to action, and names ending in Mode are scanned recursively with the same
        // action. Anything else is ignored.
        File[] fileArray = bundleDirectory.listFiles();
        // A null listing ends the scan without logging.
        if (fileArray != null) {
            List<File> files = new ArrayList<>(Arrays.asList(fileArray));
            files.sort(new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }
            });
            if (files.size() == 0) {
                Log.d(TAG, "plugin directory has no plugin files");
                return;
            }
            List<File> sortFiles = new ArrayList<>(sortFileList(bundleDirectory, files));
            for (File file : sortFiles) {
                if (file.getName().endsWith(".tempplugin")) {
                    if (file.delete()) {
                        Log.d(TAG, "delete temp file");
                    }
                } else if (file.getName().endsWith(".apk")
                        || file.getName().endsWith(".plugin")) {
                    switch (action) {
                        case 0:
                            movePluginFile(bundleDirectory, file);
                            break;
                        case 1:
                            // This path becomes the bundle location and the key for stored
                            // versions, so it must stay the same between runs for REUSE to be
                            // chosen.
                            installBundle(bundleDirectory.getPath() + File.separator + file.getName());
                            break;
                        default:
                            Log.w(TAG, "invalid action");
                            break;
                    }
                } else if (file.getName().endsWith("Mode")) {
                    filterPluginFileFromBundleDirectory(file, action);
                }
            }
        }
    }

    private List<File> sortFileList(File bundleDirectory, List<File> files) {
        List<File> sortFiles = new ArrayList<>();
        int size;
        // Reordering applies only when this directory plus a trailing slash equals the preset
        // plugin path; other directories keep name order.
        if ((bundleDirectory.getPath() + "/").equals(ArUtil.getPresetPluginPath())) {
            Map<String, Integer> sModeRank = MaterialData.getModeRank();
            for (Map.Entry<String, Integer> entry : sModeRank.entrySet()) {
                String modeName = entry.getKey();
                size = files.size();
                for (int i = 0; i < size; i++) {
                    String name = files.get(i).getName();
                    // Strips the last four characters, the length of "Mode": "XMode" gives "X",
                    // and the file moves forward if any rank key contains "X".
                    name = name.substring(0, name.length() - "Mode".length());
                    if (modeName.contains(name)) {
                        File file = files.get(i);
                        // Matches are collected in the rank map's iteration order without
                        // duplicates, then moved to the head of the list, and the rest keep name
                        // order.
                        if (!sortFiles.contains(file)) {
                            sortFiles.add(file);
                        }
                    }
                }
            }
            files.removeAll(sortFiles);
            files.addAll(0, sortFiles);
        }
        // Returns the same list object it was given, reordered in place.
        return files;
    }

    private void movePluginFile(File bundleDirectory, File file) {

        String bundleInstallDirectoryPath = BundleUtil.getBundlePath(AppUtil.getApplicationContext(),
                "plugins").getPath();
        // If a file of that name is already in the install directory, the external copy is deleted
        // and the installed one is kept.
        File bundleFile = new File(bundleInstallDirectoryPath, file.getName());
        Log.i(TAG, "bundleFile is " + bundleFile.getPath());
        if (bundleFile.exists()) {
            deleteOldBundleFile(file);
        } else {
            String result = FileUtil.copyFileToInstallDirectoy(bundleDirectory.getPath()
                    + File.separator + file.getName(), BundleUtil.getBundlePath(AppUtil.getApplicationContext(),
                    "plugins").getPath());
            Log.i(TAG, "result is " + result);
            // The source is deleted only when the copy reports a non-empty result, so after a
            // failed copy the source stays for the next run.
            if (!TextUtils.isEmpty(result)) {
                deleteOldBundleFile(file);
            }
        }
    }

    private void deleteOldBundleFile(File file) {
        if (file.delete()) {
            Log.i(TAG, "delete complete");
        }
    }

    private boolean isFirstEntryCamera() {
        // Returns true only on the first call. The "done" marker is written before returning, so
        // every later call returns false.
        String state = PreferencesUtil.readString("persist_never_restore", "first_entry_camera", null);
        if ("done".equals(state)) {
            return false;
        }
        PreferencesUtil.writeString("persist_never_restore", "first_entry_camera", "done");
        return true;
    }

    /*
     * Installs the plugin files found under the given path, creating the
     * directory if it does not exist.
     */
    private void initBundlesWithPath(String path) {
        Log.d(TAG, "initBundlesWithPath " + path);
        // An empty path is skipped. A missing directory is created before scanning with action 1,
        // which installs each plugin file.
        if (!TextUtils.isEmpty(path)) {
            File bundlePathFile = new File(path);

            if (!bundlePathFile.exists()) {
                boolean mkdirs = bundlePathFile.mkdirs();
                Log.d(TAG, "bundle path file make dirs success = " + mkdirs);
            }
            filterPluginFileFromBundleDirectory(bundlePathFile, 1);
        }
    }

    /**
     * uninstall bundle
     * @param location plugin apk fileName
     * @return false if the bundle id could not be obtained, otherwise true
     */
    public boolean unInstallBundle(String location) {
        boolean result = true;
        try {
            // getBundleId gives -1 when the plugin is unknown or the application is released, and
            // getBundle then finds nothing. Uninstall is skipped in that case, but the plugin info
            // is still removed.
            Bundle bundle = this.getBundleContext().getBundle(this.getBundleId(location));
            if (bundle != null) {
                bundle.uninstall();
            }
            if (cameraApplication != null) {
                cameraApplication.getCameraExternalPluginInfoManager().removePluginInfo(location);
            }
        } catch (BundleException e) {
            // An uninstall failure escapes as an unchecked exception instead of a false result.
            throw new RuntimeException("Error occur when uninstallBundle " + location);
        } catch (StringException e) {
            Log.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * get bundleId
     * @param location plugin apk file name
     * @return bundleId, or -1 if the plugin is unknown
     * @throws StringException declared for callers
     */
    public long getBundleId(String location) throws StringException {
        if (cameraApplication == null) {
            return -1;
        }
        // Looks up the key stored in CameraExternalPluginInfo and takes the id from the bundle
        // held by that info.
        CameraExternalPluginInfo localPluginInfo = cameraApplication.getCameraExternalPluginInfoManager().getPluginInfo(location);
        if (localPluginInfo != null) {
            return getBundleData(localPluginInfo.getBundle()).id;
        }
        return -1;
    }

    void refreshServiceTracker() {
        // Passes whatever plugin manager initExtensionPoints stored, which is null if that method
        // has not run.
        mServiceTrackerManager.refresh(sFramework.getBundleContext(), pluginManager);
    }

    /**
     * stop Bundle
     * @param bundleId bundleId
     * @throws StringException if stopping the bundle fails
     */
    public void stopBundle(long bundleId) throws StringException {
        try {
            Log.d(TAG, "bundleId is " + bundleId);
            // Unknown ids, including -1, find no bundle and return without stopping anything.
            Bundle bundle = this.getBundleContext().getBundle(bundleId);
            if (bundle != null) {
                Log.d(TAG, "bundle is not null");
                bundle.stop();
            }
        } catch (BundleException e) {
            throw new StringException("Error occur when stop bundle id = " + bundleId);
        }
    }

    private String getBundleName(Bundle bundle) {
        // Reads the Bundle-Name manifest header; returns an empty string for a null bundle.
        return bundle != null ? bundle.getHeaders().get("Bundle-Name") : "";
    }

    /**
     * installPlugin
     * @param filePath plugin file path
     * @param modeName mode name, not used
     * @return true if install success
     */
    public boolean installPlugin(String filePath, String modeName) {
        // modeName is ignored, so this runs the same version check and install as installBundle.
        return installBundle(filePath);
    }

    /**
     * UnInstallPlugin
     * @param fileName plugin file name
     * @return true if uninstall success
     */
    public boolean unInstallPlugin(String fileName) {
        // Stop failures are only logged, so the uninstall below still runs.
        try {
            long bundleId = getBundleId(fileName);
            Log.d(TAG, "stopBundle");
            stopBundle(bundleId);
        } catch (StringException e) {
            Log.e(TAG, "get bundle exception." + e.getMessage());
        }
        return unInstallBundle(fileName);
    }

    /**
     * refreshAllBundles
     * @param context context
     */
    public void refreshAllBundles(Context context) {
        if (cameraApplication != null) {
            File pluginFile = BundleUtil.getBundlePath(context, "plugins");
            // Each entry returned for the install and preset paths is cleared from the manager,
            // then stopped and uninstalled by its plugin file name. A null or empty list ends the
            // method here.
            List<CameraExternalPluginInfo> deleteList = cameraApplication.getCameraExternalPluginInfoManager().filterNotExistPluginInfoList(
                    pluginFile.getPath(), ArUtil.getPresetPluginPath());
            if (deleteList == null || deleteList.size() == 0) {
                return;
            }

            Iterator<CameraExternalPluginInfo> iterator = deleteList.iterator();
            while (iterator.hasNext()) {
                CameraExternalPluginInfo externalPluginInfo = iterator.next();
                if (externalPluginInfo != null) {
                    cameraApplication.getCameraExternalPluginInfoManager().clearPluginInfo(context, externalPluginInfo);
                    String fileName = externalPluginInfo.getPluginFileName();
                    Log.d(TAG, "uninstall plugin, pluginFileName is " + fileName);
                    unInstallPlugin(fileName);
                }
            }
        }
    }

    /**
     * Returns the static framework shared by every instance.
     */
    public Framework getFramework() {
        return sFramework;
    }
}
