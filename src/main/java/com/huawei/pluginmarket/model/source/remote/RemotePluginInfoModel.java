/*
 * Builds the camera's plugin-market list from preset JSON assets, using a bound plugin service to
 * filter and enrich each entry. The single instance binds to that service when it is created; the
 * service handle is static, set when the connection comes up and cleared when it drops. A load
 * call stores the data listener, waits 500 ms on the main thread if the service is not yet bound,
 * then parses the asset and keeps each plugin that passes the filters. Text is filled in from the
 * plugin's own resources, and the result goes to the listener or to ExternalPluginManager.
 * Progress and status updates are fanned out to registered listeners, and downloaded plugin files
 * can be copied into the install directory.
 */
package com.huawei.pluginmarket.model.source.remote;

import app.common.util.helper.LogHelper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.camera2.plugin.mode.ExternalPluginManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.pluginmarket.IPluginService;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfo;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.PluginPackageManager;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.model.data.Plugin;
import com.huawei.pluginmarket.model.data.PluginCollection;
import com.huawei.pluginmarket.util.ImageCacheConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemotePluginInfoModel implements PluginInfoModel {
    private static final String TAG = "RemotePluginInfoModel";
    // Default preset plugin configuration file name.
    private static final String LOCAL_PRESET_PLUGIN_CONFIGRATION = "pluginlist.json";
    private static final String GLOBAL_PRESET_PLUGIN_CONFIGRATION = "pluginlist_global.json";
    // Description tag.
    private static final String DESC_TAG = "description";
    private static final String TITLE_TAG = "tilte";
    private static final String BRIEF_TAG = "brief";
    private static final String DETAIL_TAG = "detail";
    private static final int BYTE_UNIT = 1024;
    /**
     * Written once under the class lock in getInstance and read outside it; volatile makes the
     * fully built object visible to the unlocked first check.
     */
    private static volatile RemotePluginInfoModel instance;
    private static final String DEVELOPER_TAG = "developer";
    private static final int DELAY_TIME = 500;
    private static final String INSIDE_SERVICE_NAME =
            "com.huawei.camera.controller.PluginInfoManagerService";
    private static final String PACKAGE_NAME = "com.huawei.camera";
    private static final String PACKAGE_NAME_FOOD = "com.huawei.camera2.mode.food";
    private static final String OBJECT_RECOGONITION_PLUGIN = "capture_mode_objectrecogonition_";

    private static final int HONOR_THEME_DARK_COLOR_FLAG = 2;

    /**
     * Static, so isDmSupport() and every wrapper share one handle. It stays null until
     * onServiceConnected runs and again after a disconnect, and each wrapper then returns its
     * default.
     */
    private static IPluginService pluginService;
    // Application context.
    private Context appContext;
    private Gson gson;
    /**
     * Copy-on-write lists let update() iterate while listeners are added or removed on other
     * threads, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ProgressListener> observers = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    // Plugin data listener.
    private OnLoadPluginDataListener pluginDataListener;
    private PluginPackageManager pluginPackageManager;
    /**
     * Cached once per connection in onServiceConnected and read by matchCurrentCameraStyle; it
     * stays false until the service first connects.
     */
    private boolean isDmSupport;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.debug(TAG, "IPluginService is connect");
            pluginService = IPluginService.Stub.asInterface(iBinder);
            // Runs right after the handle is assigned, because the static isDmSupport() reads
            // pluginService and would return false if called before it.
            isDmSupport = isDmSupport();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.error(TAG, "Service has unexpectedly disconnected");
            pluginService = null;
        }
    };

    /**
     * Binding starts here, and the connection arrives later on its own callback, so the service is
     * usually still null when the first load call comes in.
     */
    private RemotePluginInfoModel(Context context) {
        this.appContext = context;
        this.gson = new Gson();
        this.pluginPackageManager = new PluginPackageManager(appContext);
        bindPluginInfoService();
    }

    /**
     * Get instance.Singleton pattern required.
     *
     * @param context
     *            application context
     * @return the Instance of RemotePluginInfoModel
     */
    public static RemotePluginInfoModel getInstance(Context context) {
        // Double-checked locking: the outer check avoids taking the lock once the instance exists.
        // Only the first caller's context is kept; contexts passed later are ignored.
        if (instance == null) {
            synchronized (RemotePluginInfoModel.class) {
                if (instance == null) {
                    instance = new RemotePluginInfoModel(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void addPluginStatusListener(StatusListener listener) {
        // Null and duplicate listeners are dropped, so each listener is notified at most once per
        // update.
        if (null != listener && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Add a progress listener.
     *
     * @param observer
     *            Callback.
     */
    @Override
    public synchronized void addProgressListener(ProgressListener observer) {
        // Same duplicate rule as the status listeners; the method is synchronized with update() so
        // a listener is not added partway through a progress broadcast.
        if (null != observer && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Copy the finished plug-in to the installation directory.
     *
     * @param downloadedPluginFile
     *            The path of downloaded plug-in.
     */
    @Override
    public String copyPluginFileToInstallDirectory(String downloadedPluginFile) {
        // Empty or null input returns "" without touching the file system, the same value as a
        // failed copy.
        if (TextUtils.isEmpty(downloadedPluginFile)) {
            return "";
        }
        File downloadedFile = new File(downloadedPluginFile);
        File installDirectory = ImageCacheConfiguration.getPluginInstallLocation(appContext);
        Log.debug(TAG, "install directory = {} and path = {}", installDirectory.getPath(),
                downloadedPluginFile);
        // Define the plug-in save path after installation.
        File installedPluginFile = new File(installDirectory, downloadedFile.getName());
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        boolean installResult = false;
        try {
            // An existing target is reused and FileOutputStream truncates it, so a reinstall
            // overwrites the old file instead of failing.
            if (installedPluginFile.exists() || installedPluginFile.createNewFile()) {
                Log.debug(TAG, "plugin install path = {}", installedPluginFile.getPath());
                inStream = new FileInputStream(downloadedFile);
                outStream = new FileOutputStream(installedPluginFile);
                byte[] buff = new byte[BYTE_UNIT];
                int byteRead;
                // Copies in 1024-byte chunks. A 2500-byte file is read as 1024, 1024 and 452
                // bytes, and the next read returns -1, which ends the loop.
                while ((byteRead = inStream.read(buff)) > 0) {
                    outStream.write(buff, 0, byteRead);
                }
                // Whether the installed result is success.
                installResult = true;
            } else {
                // The file doesn't exist and the createNewFile() is failed.
                CameraBusinessMonitor.reportDownloadedCameraModeInstallFailEvent(
                        downloadedFile.getName(), installedPluginFile.getPath(),
                        "create target file fail");
            }
        } catch (IOException e) {
            Log.error(TAG, "plugin install IOException:" + e.getMessage());
            CameraBusinessMonitor.reportDownloadedCameraModeInstallFailEvent(
                    downloadedFile.getName(), installedPluginFile.getPath(), e.getMessage());
            // A failed copy can leave a partial file in the install directory, so it is removed
            // before "" is returned.
            if (!installedPluginFile.delete()) {
                Log.warn(TAG, "delete temp file failed");
            }
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "from file or to close Exception");
            }
        }
        // Callers get the installed path only when the copy finished; "" covers a failed create,
        // an IOException and empty input.
        String installedPluginPath = installResult ? installedPluginFile.getPath() : "";
        return installedPluginPath;
    }

    /**
     * Treats key as the name of a string resource in resPackageName. A null resource object or key
     * gives "", and so does a name that resolves to id 0 or less.
     */
    @Override
    public String getContentDescription(Resources packageResource, String key,
            String resPackageName) {
        String description = "";
        if (packageResource != null && key != null) {
            int strId = packageResource.getIdentifier(key, "string", resPackageName);
            if (strId <= 0) {
                return "";
            }
            description = packageResource.getString(strId);
        }
        return description;
    }

    /**
     * Same as the preset variant except there is no null check; the listener is stored and the
     * China asset is loaded with isChina true.
     */
    @Override
    public void loadChinaPluginInfoList(OnLoadPluginDataListener listener) {
        // React to the result of loading plug-in.
        pluginDataListener = listener;
        loadPluginInfoListByConfiguration(listener, LOCAL_PRESET_PLUGIN_CONFIGRATION, true);
    }

    @Override
    public void loadChinaPresetPluginInfoList(OnLoadPluginDataListener listener) {
        if (listener == null) {
            Log.debug(TAG, "listener = null");
            return;
        }
        pluginDataListener = listener;
        // With no service bound, the load is retried once after 500 ms on the main looper. If the
        // service is still null then, every isPluginSupported check is false and the list comes
        // back empty.
        if (pluginService == null) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> getPresetPluginList(LOCAL_PRESET_PLUGIN_CONFIGRATION, true),
                    DELAY_TIME);
        } else {
            getPresetPluginList(LOCAL_PRESET_PLUGIN_CONFIGRATION, true);
        }
    }

    /**
     * Global counterpart of loadChinaPluginInfoList; it reads pluginlist_global.json and passes
     * isChina false, which keeps the cosplay preset flag off later.
     */
    @Override
    public void loadGlobalPluginInfoList(OnLoadPluginDataListener listener) {
        // React to the result of loading plug-in.
        pluginDataListener = listener;
        loadPluginInfoListByConfiguration(listener, GLOBAL_PRESET_PLUGIN_CONFIGRATION, false);
    }

    @Override
    public void loadGlobalPresetPluginInfoList(OnLoadPluginDataListener listener) {
        if (listener == null) {
            Log.debug(TAG, "listener = null");
            return;
        }
        pluginDataListener = listener;
        if (pluginService == null) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> getPresetPluginList(GLOBAL_PRESET_PLUGIN_CONFIGRATION, false), DELAY_TIME);
        } else {
            getPresetPluginList(GLOBAL_PRESET_PLUGIN_CONFIGRATION, false);
        }
    }

    @Override
    public void removePluginDataListener(OnLoadPluginDataListener listener) {
        // The listener is cleared only on a match, so removing a stale listener keeps the
        // current one.
        if (pluginDataListener != listener) {
            Log.error(TAG, "listener mismatch");
            return;
        }
        pluginDataListener = null;
    }

    @Override
    public void removePluginStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public synchronized void removeProgressListener(ProgressListener observer) {
        observers.remove(observer);
    }

    @Override
    public void cancelLoadingPluginFile(String modeName) {
        // Don't implement.
    }

    @Override
    public void clearAllLoadingPluginFileTask() {
        // Don't implement.
    }

    @Override
    public synchronized void update(String package_name, long downloaded, long total,
            boolean isFinished) {
        // Called from any thread that reports progress; each registered observer gets the same
        // package name and byte counts in the order they were added.
        for (ProgressListener observer : observers) {
            observer.update(package_name, downloaded, total, isFinished);
        }
    }

    /**
     * Broadcasts a status change to every status listener. It shares the instance lock with the
     * progress update, so the two broadcasts never interleave.
     */
    @Override
    public synchronized void update(String pluginPackageName, int status) {
        for (StatusListener listener : statusListeners) {
            listener.update(pluginPackageName, status);
        }
    }

    @Override
    public void loadPictureList(List<String> pictureIdList) {
        // Don't implement.
    }

    @Override
    public void loadPluginFile(app.plugin.market.PluginInfo pluginInfo) {
        // Don't implement.
    }

    @Override
    public void loadPluginInfoList(OnLoadPluginDataListener listener) {
        // Don't implement.
    }

    @Override
    public void loadPluginResFile(app.plugin.market.PluginInfo pluginInfo) {
        // Don't implement.
    }

    @Override
    public void updatePluginFileDownloads(String fileName) {
        // Don't implement.
    }

    private void bindPluginInfoService() {
        // Targets an explicit component in the com.huawei.camera package; BIND_AUTO_CREATE starts
        // that service if it is not already running.
        ComponentName component = new ComponentName(PACKAGE_NAME, INSIDE_SERVICE_NAME);
        Intent intent = new Intent();
        intent.setComponent(component);
        try {
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. A failed bind leaves pluginService null,
            // so every later load falls back to the delayed path and service defaults.
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Looks up the plugin's own brief key first and uses a fixed key only when that gives "". Food
     * plugins use capture_mode_brief; any other package uses
     * capture_mode_objectrecogonition_brief.
     */
    private String getBriefInfo(Resources packageResource, String value, String resPackageName) {
        String brief = getContentDescription(packageResource, value, resPackageName);
        if (TextUtils.isEmpty(brief)) {
            String key;
            if (PACKAGE_NAME_FOOD.equals(resPackageName)) {
                key = "capture_mode_brief";
            } else {
                key = OBJECT_RECOGONITION_PLUGIN + BRIEF_TAG;
            }
            brief = getContentDescription(packageResource, key, resPackageName);
        }
        Log.debug(TAG, "brief = {} ", brief);
        return brief;
    }

    /**
     * Mirrors getBriefInfo for the long text. The fallback is capture_mode_description for the
     * food package and capture_mode_objectrecogonition_description for the rest.
     */
    private String getDetailInfo(Resources packageResource, String value, String resPackageName) {
        String description = getContentDescription(packageResource, value, resPackageName);
        if (TextUtils.isEmpty(description)) {
            String key;
            if (PACKAGE_NAME_FOOD.equals(resPackageName)) {
                key = "capture_mode_description";
            } else {
                key = OBJECT_RECOGONITION_PLUGIN + DESC_TAG;
            }
            description = getContentDescription(packageResource, key, resPackageName);
        }
        Log.debug(TAG, "description = {} ", description);
        return description;
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8. A missing asset or read error logs
     * and returns "", which getPresetPluginList then parses.
     */
    private String getJson(@NonNull Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[BYTE_UNIT];
            int byteRead;
            while ((byteRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteRead);
            }

            return new String(os.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.error(TAG, "output stream write exception.");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.error(TAG, "fileInputStream close exception.");
                }
            }
        }
        return "";
    }

    /**
     * Each of these service wrappers returns null when the service is unbound or the remote call
     * throws, and callers keep the JSON value when the result is empty.
     */
    private String getModeBrief(String pluginModeOsgiName) {
        String pluginModeBrief = null;
        try {
            if (pluginService != null) {
                pluginModeBrief = pluginService.getPluginBrief(pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "getModeBrief has RemoteException:" + e.getMessage());
        }
        return pluginModeBrief;
    }

    private String getModeDescription(String pluginModeOsgiName) {
        String pluginDescription = null;
        try {
            if (pluginService != null) {
                pluginDescription = pluginService.getPluginDescription(pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "getModeDescription has RemoteException:" + e.getMessage());
        }
        return pluginDescription;
    }

    /**
     * The developer query takes no plugin name, so every plugin on this path gets the same
     * developer string from the service.
     */
    private String getModeDeveloper() {
        String pluginDeveloper = null;
        try {
            if (pluginService != null) {
                pluginDeveloper = pluginService.getPluginDeveloper();
            }
        } catch (RemoteException e) {
            Log.error(TAG, "getModeDeveloper has RemoteException:" + e.getMessage());
        }
        return pluginDeveloper;
    }

    private String getModeTitle(String pluginModeOsgiName) {
        String pluginModeTitle = null;
        try {
            if (pluginService != null) {
                pluginModeTitle = pluginService.getPluginTitle(pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "getModeTitle has RemoteException:" + e.getMessage());
        }
        return pluginModeTitle;
    }

    /**
     * Copies the JSON fields into a new PluginInfo and then picks a status. The first branch
     * overrides text from the service and sets 7 when it reports the mode visible; the other sets
     * 7 only when the service returns a version.
     */
    private PluginInfo getPluginBaseInfo(Plugin plugin) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.setPluginFileId(plugin.getPluginFileId());
        pluginInfo.setName(plugin.getName());
        pluginInfo.setPrice(plugin.getPrice());
        pluginInfo.setDeveloper(plugin.getDeveloper());
        pluginInfo.setTitle(plugin.getTitle());
        pluginInfo.setBrief(plugin.getBrief());
        pluginInfo.setDetail(plugin.getDetail());
        pluginInfo.setStyle(plugin.getStyle());
        pluginInfo.setPictureIdList(plugin.getPictureIdList());
        pluginInfo.setPluginResName(plugin.getPluginResName());
        // A missing size leaves the PluginInfo default; a present one is parsed with
        // SecurityUtil.parseLong.
        if (plugin.getFileSize() != null) {
            pluginInfo.setFileSize(SecurityUtil.parseLong(plugin.getFileSize()));
        }
        pluginInfo.setOsgiVersion(plugin.getOsgiVersion());
        pluginInfo.setPluginFileName(plugin.getPluginFileName());
        // Set default plugin status.
        pluginInfo.setStatus(6);
        // Tests the download URL of the new object, and getPluginInfoList sets that field only
        // after this method returns.
        if (TextUtils.isEmpty(pluginInfo.getDownloadPluginFileUrl())) {
            // Set up title.
            String modeTitle = getModeTitle(pluginInfo.getName());
            if (!TextUtils.isEmpty(modeTitle)) {
                pluginInfo.setTitle(modeTitle);
            }
            // Set up brief.
            String modeBrief = getModeBrief(pluginInfo.getName());
            if (!TextUtils.isEmpty(modeBrief)) {
                pluginInfo.setBrief(modeBrief);
            }
            // Set up description.
            String pluginDescription = getModeDescription(pluginInfo.getName());
            if (!TextUtils.isEmpty(pluginDescription)) {
                pluginInfo.setDetail(pluginDescription);
            }
            // Set up developer.
            String pluginDeveloper = getModeDeveloper();
            if (!TextUtils.isEmpty(pluginDeveloper)) {
                pluginInfo.setDeveloper(pluginDeveloper);
            }
            // Mark the plugin as visible when the service reports its mode visible.
            if (isPluginModeVisible(pluginInfo.getName())) {
                pluginInfo.setStatus(7);
            }
        } else {
            // Looks the version up by file name and mode name; an empty or null answer leaves
            // status 6.
            String pluginVersion = getPluginVersion(plugin.getPluginFileName(), plugin.getName());
            Log.debug(TAG, "preset plugin version = {}", pluginVersion);
            // A preset plugin with a known version is marked as visible.
            if (!TextUtils.isEmpty(pluginVersion)) {
                pluginInfo.setStatus(7);
            } else {
                pluginInfo.setStatus(6);
            }
        }
        return pluginInfo;
    }

    /**
     * Filters the JSON plugins and builds one PluginInfo for each survivor, tagged with the
     * collection type. Resource-based text is applied only to plugins whose file id is a
     * non-empty, valid path.
     */
    private List<PluginInfo> getPluginInfoList(List<Plugin> pluginList, String type) {
        List<PluginInfo> pluginInfoList = new ArrayList<>(10);
        // Computed once per list, since it depends only on the cached display-mode flag and the
        // theme color flag.
        String currentCameraStyle = matchCurrentCameraStyle();
        for (Plugin plugin : pluginList) {
            // A plugin is kept only when its API version is exactly EMUI9.0, the service reports
            // it supported, its style equals the current camera style and it is not a tailor mode.
            // With no service bound, the support check alone rejects all of them.
            if (isPluginApiVersionMatchEmuiVersion(plugin.getPluginApiVersion())
                    && isPluginSupported(plugin.getName())
                    && currentCameraStyle.equals(plugin.getStyle())
                    && !ModeUtil.isTailorMode(plugin.getName())) {
                PluginInfo pluginInfo = getPluginBaseInfo(plugin);
                pluginInfo.setType(type);
                // The plugin api version.
                pluginInfo.setPluginApiVersion(plugin.getPluginApiVersion());
                // The plugin support device list.
                pluginInfo.setSupportDeviceModels(plugin.getSupportDeviceModels());
                // The plugin version.
                pluginInfo.setVersion(SecurityUtil.parseLong(plugin.getVersion()));
                // The download path of plugin.
                pluginInfo.setDownloadPluginFileUrl(plugin.getPluginFileId());
                // The download path of plugin resource.
                pluginInfo.setDownloadPluginResUrl(plugin.getPluginResId());
                // The download count of plugin resource.
                pluginInfo.setDownloads(0);
                pluginInfo.setVersionInfo("");
                pluginInfo.setIconUrl(plugin.getIconId());
                if (!TextUtils.isEmpty(pluginInfo.getDownloadPluginFileUrl())) {
                    String downloadPluginFileUrl = pluginInfo.getDownloadPluginFileUrl();
                    // An invalid path skips the plugin entirely with continue, so it is not added
                    // even though it passed the filters above.
                    if (!LogHelper.isValidFilePath(downloadPluginFileUrl)) {
                        continue;
                    }
                    // The plugin file id is used as a local file path, and its strings are
                    // resolved through a separate AssetManager and Resources built from that file.
                    AssetManager assetManager = pluginPackageManager
                            .createAssetManager(downloadPluginFileUrl);
                    Resources packageResource = pluginPackageManager.createResources(assetManager);
                    if (packageResource == null) {
                        Log.debug(TAG, "load resources failed");
                    } else {
                        Log.debug(TAG, "resPackageName = {} ", plugin.getResPackageName());
                        String title = pluginInfo.getTitle();
                        title = getTitleInfo(packageResource, title, plugin.getResPackageName());
                        pluginInfo.setTitle(title);
                        String brief = pluginInfo.getBrief();
                        brief = getBriefInfo(packageResource, brief, plugin.getResPackageName());
                        pluginInfo.setBrief(brief);
                        String description = pluginInfo.getDetail();
                        description = getDetailInfo(packageResource, description, plugin.getResPackageName());
                        pluginInfo.setDetail(description);
                        String developer = pluginInfo.getDeveloper();
                        // The developer goes through getSingleInfoByTag and not a food-specific
                        // helper, so its fallback key is always capture_mode_developer.
                        developer = getSingleInfoByTag(packageResource, developer, plugin.getResPackageName(), DEVELOPER_TAG);
                        pluginInfo.setDeveloper(developer);
                    }
                }
                pluginInfoList.add(pluginInfo);
            }
        }
        return pluginInfoList;
    }

    private String getPluginVersion(String fileName, String pluginModeOsgiName) {
        String pluginVersion = null;
        try {
            if (pluginService != null) {
                pluginVersion = pluginService.getPluginVersion(fileName, pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "getPluginVersion has RemoteException:" + e.getMessage());
        }
        return pluginVersion;
    }

    /**
     * Parses the asset and uses only the first collection in the array. The list goes straight to
     * the listener when camera plugins are unsupported, and to ExternalPluginManager otherwise.
     */
    private List<PluginInfo> getPresetPluginList(String fileName, boolean isChina) {
        String json = getJson(appContext, fileName);
        List<PluginCollection> pluginCollectionList = gson.fromJson(json,
                new TypeToken<List<PluginCollection>>() {
                }.getType());
        // Gson returns null for the empty string getJson gives on a read error, so that case
        // returns an empty list and notifies no one.
        if (pluginCollectionList == null) {
            return new ArrayList<>(10);
        }
        PluginCollection pluginCollection = pluginCollectionList.get(0);
        List<PluginInfo> pluginInfoList = getPluginInfoList(pluginCollection.getPluginList(),
                pluginCollection.getType());
        if (!AppUtil.isCameraPluginSupport()) {
            // A listener removed before a delayed load runs gets no callback here, since the field
            // is null by then.
            if (null != pluginDataListener) {
                pluginDataListener.onLoadComplete(PluginInfo.toMarketInfos(pluginInfoList));
            }
        } else {
            // The cosplay flag holds only for the China list and only when ArUtil reports the
            // cosplay mode preset.
            ExternalPluginManager.getInstance(appContext).queryAllBasicInfo(pluginInfoList,
                    pluginDataListener, ArUtil.isCosplayModePreset() && isChina);
        }
        return pluginInfoList;
    }

    /**
     * Unlike the other helpers, the fallback depends on whether value itself is empty, not on the
     * lookup result. A non-empty key with no matching string therefore returns "" with no
     * fallback.
     */
    private String getSingleInfoByTag(Resources packageResource, String value,
            String resPackageName, String itemTag) {
        String desc = getContentDescription(packageResource, value, resPackageName);
        if (TextUtils.isEmpty(value)) {
            String key;
            // Each known tag maps to a fixed capture_mode_ key; an unknown tag keeps the result of
            // the first lookup.
            switch (itemTag) {
                case TITLE_TAG:
                    key = "capture_mode_title";
                    desc = getContentDescription(packageResource, key, resPackageName);
                    break;
                case BRIEF_TAG:
                    key = "capture_mode_brief";
                    desc = getContentDescription(packageResource, key, resPackageName);
                    break;
                case DETAIL_TAG:
                    key = "capture_mode_description";
                    desc = getContentDescription(packageResource, key, resPackageName);
                    break;
                case DEVELOPER_TAG:
                    key = "capture_mode_developer";
                    desc = getContentDescription(packageResource, key, resPackageName);
                    break;
                default:
                    Log.debug(TAG, "no tag switch");
                    break;
            }
        }
        Log.debug(TAG, "title is = {} and resPackageName is = {}", desc, resPackageName);
        return desc;
    }

    /**
     * Same pattern as getBriefInfo. The non-food fallback is built from TITLE_TAG, so the key is
     * capture_mode_objectrecogonition_tilte, spelled as the constant is.
     */
    private String getTitleInfo(Resources packageResource, String value, String resPackageName) {
        String title = getContentDescription(packageResource, value, resPackageName);
        if (TextUtils.isEmpty(title)) {
            String key;
            if (PACKAGE_NAME_FOOD.equals(resPackageName)) {
                key = "capture_mode_title";
            } else {
                key = OBJECT_RECOGONITION_PLUGIN + TITLE_TAG;
            }
            title = getContentDescription(packageResource, key, resPackageName);
        }
        Log.debug(TAG, "title = {} ", title);
        return title;
    }

    /**
     * Static because it reads only the static handle; false when unbound or when the remote call
     * throws.
     */
    private static boolean isDmSupport() {
        boolean isDm = false;
        try {
            if (pluginService != null) {
                isDm = pluginService.isDmSupport();
            }
        } catch (RemoteException e) {
            Log.error(TAG, "isDmSupport has RemoteException:" + e.getMessage());
        }
        return isDm;
    }

    /**
     * Only an exact, case-sensitive match passes. EMUI9.0 is accepted, while EMUI9.1, emui9.0 and
     * an empty or null value are all rejected.
     */
    private boolean isPluginApiVersionMatchEmuiVersion(String pluginApiVersion) {
        Log.debug(TAG, "pluginApiVersion is = {}", pluginApiVersion);
        if (TextUtils.isEmpty(pluginApiVersion)) {
            return false;
        }
        return "EMUI9.0".equals(pluginApiVersion);
    }

    /**
     * False by default, so with no service bound a plugin on the first branch of getPluginBaseInfo
     * keeps status 6.
     */
    private boolean isPluginModeVisible(String pluginModeOsgiName) {
        boolean pluginModeVisible = false;
        try {
            if (pluginService != null) {
                pluginModeVisible = pluginService.isPluginModeVisible(pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "isPluginModeVisible has RemoteException:" + e.getMessage());
        }
        return pluginModeVisible;
    }

    /**
     * False when unbound or on a remote error. This is the first service query on the filter path,
     * so it decides whether any plugin reaches the list.
     */
    private boolean isPluginSupported(String pluginModeOsgiName) {
        boolean pluginModeSupport = false;
        try {
            if (pluginService != null) {
                pluginModeSupport = pluginService.isPluginSupported(pluginModeOsgiName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "isPluginSupported has RemoteException:" + e.getMessage());
        }
        return pluginModeSupport;
    }

    /**
     * Shared by both non-preset load methods. The delayed task captures fileName and isChina but
     * reads the listener from the field when it runs.
     */
    private void loadPluginInfoListByConfiguration(OnLoadPluginDataListener listener,
            String fileName, boolean isChina) {
        if (pluginService == null) {
            // Delay to give the plugin service time to bind.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> getPresetPluginList(fileName, isChina), DELAY_TIME);
        } else {
            getPresetPluginList(fileName, isChina);
        }
    }

    /**
     * The three styles must match the style strings in the JSON exactly. When display-mode support
     * is on, flag 2 gives dark and any other flag gives dm; without it the style is general.
     */
    private String matchCurrentCameraStyle() {
        if (isDmSupport) {
            int colorFlag = UiUtil.getHwCameraThemeColorFlag();
            return colorFlag == HONOR_THEME_DARK_COLOR_FLAG ? "dark"
                    : "dm";
        } else {
            return "general";
        }
    }
}
