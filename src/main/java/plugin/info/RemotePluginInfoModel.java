/*
 * Supplies plugin market data for the camera by reading a bundled JSON plugin list from app
 * assets, then filtering and enriching each entry through a bound remote plugin service. A single
 * instance binds to that service when it is created. The connection callback stores the service in
 * a static field and caches whether dm styling is supported. Every later query reads that field
 * and falls back to a default when it is null or a remote call fails. The load entry points record
 * one data listener, parse the list at once or after a short delay if the service is not yet
 * connected, and deliver the resulting PluginInfo list. It also copies downloaded plugin files
 * into the install directory and passes status and progress updates to registered listeners.
 */
package plugin.info;

import app.mode3.PluginMarketManager;
import app.plugin.market.PluginInfo;
import app.plugin.market.PluginResourcesFactory;
import app.plugin.util.PluginUtils;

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

import com.google.gson.Gson;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.pluginmarket.IPluginService;
import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;
import com.huawei.pluginmarket.model.data.Plugin;
import com.huawei.pluginmarket.model.data.PluginCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemotePluginInfoModel implements PluginInfoModel {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile RemotePluginInfoModel instance;
    private Context context;
    private Gson gson;
    /**
     * Cached on each service connection; read only when choosing which plugin style to keep.
     */
    private boolean dmSupport;
    private PluginResourcesFactory resourceLoader;
    /**
     * Single recipient of the loaded list; each load call replaces it, so only the latest caller
     * is notified.
     */
    private OnLoadPluginDataListener dataListener;
    /**
     * Copy-on-write lists let the update loops iterate a snapshot while listeners are added or
     * removed concurrently.
     */
    private CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Static and read by every remote query; null until the binding connects and again after an
     * unexpected disconnect, and then every query below takes its default value.
     */
    private static IPluginService pluginService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.debug("RemotePluginInfoModel", "IPluginService is connect");
            // ServiceConnection callbacks arrive on the main thread, the same thread the delayed
            // loads are posted to.
            RemotePluginInfoModel.pluginService = IPluginService.Stub.asInterface(service);
            // Queried here because it needs the service just stored; the flag stays false until
            // this callback runs.
            RemotePluginInfoModel.this.dmSupport = RemotePluginInfoModel.checkDmSupport();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log.error("RemotePluginInfoModel", "Service has unexpectedly disconnected");
            // Only the service reference is dropped; dmSupport keeps its last value.
            RemotePluginInfoModel.pluginService = null;
        }
    };

    /**
     * The bind is asynchronous, so the service reference is filled in later through
     * serviceConnection and not by this constructor.
     */
    private RemotePluginInfoModel(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.resourceLoader = new PluginResourcesFactory(this.context);
        ComponentName component = new ComponentName("com.huawei.camera", "com.huawei.camera.controller.PluginInfoManagerService");
        Intent intent = new Intent();
        intent.setComponent(component);

        try {
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            // A failed bind is only logged; the model then runs with no service, and each remote
            // query returns its default.
            Log.error("RemotePluginInfoModel", CameraUtil.getExceptionMessage(e));
        }

    }

    /**
     * Returns false when the service is absent or the remote call throws RemoteException.
     */
    static boolean checkDmSupport() {
        boolean isDmSupport = false;

        try {
            IPluginService service = pluginService;
            if (service != null) {
                isDmSupport = service.isDmSupport();
            }
        } catch (RemoteException e) {
            Log.error("RemotePluginInfoModel", "isDmSupport has RemoteException:" + e.getMessage());
        }

        return isDmSupport;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static RemotePluginInfoModel getInstance(Context context) {
        if (instance == null) {
            synchronized(RemotePluginInfoModel.class) {
                if (instance == null) {
                    instance = new RemotePluginInfoModel(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the asset file as UTF-8 JSON and keeps each plugin of the first collection that passes
     * the API version, service support, style and tailor-mode checks. It fills a PluginInfo from
     * the JSON and from the service or the plugin's own resources. The result goes to the market
     * manager or the data listener, on the calling thread or on the main thread when posted with a
     * delay.
     */
    private void loadPluginListFromAssets(String fileName) {
        String strJson;
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];

            int count;
            while((count = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, count);
            }

            strJson = new String(outputStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.error("RemotePluginInfoModel", "output stream write exception.");
            // After a read failure the JSON text is empty; Gson returns null for empty input, so
            // the method returns below without notifying any listener.
            strJson = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error("RemotePluginInfoModel", "fileInputStream close exception.");
                }
            }
        }

        // The TypeToken subclass carries the generic List<PluginCollection> type that Gson needs
        // to build typed elements.
        List<PluginCollection> pluginCollections = (List<PluginCollection>) this.gson.fromJson(strJson, (new PluginCollectionListType()).getType());
        if (pluginCollections == null) {
            new ArrayList<PluginInfo>(10);
            return;
        }

        // Only the first collection is used, and its type is copied onto every PluginInfo
        // produced.
        PluginCollection pluginCollection = pluginCollections.get(0);
        List<Plugin> pluginList = pluginCollection.getPluginList();
        String collectionType = pluginCollection.getType();
        ArrayList<PluginInfo> pluginInfos = new ArrayList<>(10);
        // With dm support and theme flag 2 only dark plugins are kept; with dm support and any
        // other flag only dm plugins are kept; without dm support only general plugins are kept.
        String style = this.dmSupport ? (UiUtil.getHwCameraThemeColorFlag() == 2 ? "dark" : "dm") : "general";

        for (Plugin plugin : pluginList) {
            String pluginApiVersion = plugin.getPluginApiVersion();
            Log.debug("RemotePluginInfoModel", "pluginApiVersion is = {}", new String[]{pluginApiVersion});
            // Entries whose API version is missing or is not exactly this string are skipped.
            if (TextUtils.isEmpty(pluginApiVersion) || !"EMUI9.0".equals(pluginApiVersion)) {
                continue;
            }

            String pluginName = plugin.getName();
            boolean isSupported = false;

            // With no connected service isSupported stays false, so a load that runs before the
            // binding connects skips every plugin and delivers an empty list.
            try {
                IPluginService service = pluginService;
                if (service != null) {
                    isSupported = service.isPluginSupported(pluginName);
                }
            } catch (RemoteException e) {
                Log.error("RemotePluginInfoModel", "isPluginSupported has RemoteException:" + e.getMessage());
                isSupported = false;
            }

            // A plugin is kept only if the service supports it, its style matches the chosen one,
            // and it is not a tailor mode.
            if (!isSupported || !style.equals(plugin.getStyle()) || ModeUtil.isTailorMode(plugin.getName())) {
                continue;
            }

            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.setPluginFileId(plugin.getPluginFileId());
            pluginInfo.setPackageName(plugin.getName());
            pluginInfo.setPrice(plugin.getPrice());
            pluginInfo.setDeveloper(plugin.getDeveloper());
            pluginInfo.setTitle(plugin.getTitle());
            pluginInfo.setBrief(plugin.getBrief());
            pluginInfo.setDetail(plugin.getDetail());
            plugin.getStyle();
            pluginInfo.setPictureIdList(plugin.getPictureIdList());
            pluginInfo.setPluginResName(plugin.getPluginResName());
            // File size is parsed only when present; otherwise the PluginInfo keeps its default.
            if (plugin.getFileSize() != null) {
                pluginInfo.setFileSize(SecurityUtil.parseLong(plugin.getFileSize()));
            }

            pluginInfo.setOsginVersion(plugin.getOsgiVersion());
            pluginInfo.setPluginFileName(plugin.getPluginFileName());
            // Starting version code; either branch below may raise it to 7.
            pluginInfo.setVersionCode(6);
            // Each service value below replaces the JSON value only when it is non-empty; a null
            // service or RemoteException keeps the JSON text.
            if (TextUtils.isEmpty(pluginInfo.getDownloadPluginFileUrl())) {
                String packageName = pluginInfo.getPackageName();
                String title = null;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        title = service.getPluginTitle(packageName);
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "getModeTitle has RemoteException:" + e.getMessage());
                    title = null;
                }

                if (!TextUtils.isEmpty(title)) {
                    pluginInfo.setTitle(title);
                }

                String packName = pluginInfo.getPackageName();
                String brief = null;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        brief = service.getPluginBrief(packName);
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "getModeBrief has RemoteException:" + e.getMessage());
                    brief = null;
                }

                if (!TextUtils.isEmpty(brief)) {
                    pluginInfo.setBrief(brief);
                }

                String packNames = pluginInfo.getPackageName();
                String description = null;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        description = service.getPluginDescription(packNames);
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "getModeDescription has RemoteException:" + e.getMessage());
                    description = null;
                }

                if (!TextUtils.isEmpty(description)) {
                    pluginInfo.setDetail(description);
                }

                String developer = null;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        developer = service.getPluginDeveloper();
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "getModeDeveloper has RemoteException:" + e.getMessage());
                    developer = null;
                }

                if (!TextUtils.isEmpty(developer)) {
                    pluginInfo.setDeveloper(developer);
                }

                String visiblePackageName = pluginInfo.getPackageName();
                boolean isVisible = false;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        isVisible = service.isPluginModeVisible(visiblePackageName);
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "isPluginModeVisible has RemoteException:" + e.getMessage());
                    isVisible = false;
                }

                // The code becomes 7 only when the service reports the mode visible; otherwise it
                // stays 6.
                if (isVisible) {
                    pluginInfo.setVersionCode(7);
                }
            } else {
                // Asks the service for a preset version by plugin file name and package name.
                String pluginFileName = plugin.getPluginFileName();
                String preName = plugin.getName();
                String pluginVersion = null;

                try {
                    IPluginService service = pluginService;
                    if (service != null) {
                        pluginVersion = service.getPluginVersion(pluginFileName, preName);
                    }
                } catch (RemoteException e) {
                    Log.error("RemotePluginInfoModel", "getPluginVersion has RemoteException:" + e.getMessage());
                    pluginVersion = null;
                }

                Log.debug("RemotePluginInfoModel", "preset plugin version = {}", new String[]{pluginVersion});
                // A non-empty preset version gives code 7; a null or empty one gives 6.
                if (TextUtils.isEmpty(pluginVersion)) {
                    pluginInfo.setVersionCode(6);
                } else {
                    pluginInfo.setVersionCode(7);
                }
            }

            pluginInfo.setType(collectionType);
            pluginInfo.setPluginApiVersion(plugin.getPluginApiVersion());
            pluginInfo.setSupportDeviceModels(plugin.getSupportDeviceModels());
            pluginInfo.setVersion(SecurityUtil.parseLong(plugin.getVersion()));
            // The plugin file id is used as the download file URL, and the check below treats it
            // as a local file path.
            pluginInfo.setDownloadPluginFileUrl(plugin.getPluginFileId());
            pluginInfo.setDownloadPluginResUrl(plugin.getPluginResId());
            // Asset-loaded entries always get zero downloads and empty version info.
            pluginInfo.setDownloads(0);
            pluginInfo.setVersionInfo("");
            pluginInfo.setIconUrl(plugin.getIconId());
            if (!TextUtils.isEmpty(pluginInfo.getDownloadPluginFileUrl())) {
                String downloadPath = pluginInfo.getDownloadPluginFileUrl();
                File downloadFile = new File(downloadPath);
                // A missing local file drops the plugin from the list entirely.
                if (!downloadFile.exists()) {
                    continue;
                }

                // Load the plugin package's resources through a reflectively created AssetManager
                AssetManager assetManager;
                // Any reflection failure leaves assetManager null, and createResources then
                // receives null.
                try {
                    assetManager = AssetManager.class.newInstance();
                    assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, downloadPath);
                } catch (InstantiationException e) {
                    Log.error("c", "instantiation exception" + e.getMessage());
                    assetManager = null;
                } catch (IllegalAccessException e) {
                    Log.error("c", "illegal access exception" + e.getMessage());
                    assetManager = null;
                } catch (NoSuchMethodException e) {
                    Log.error("c", "no such method exception" + e.getMessage());
                    assetManager = null;
                } catch (SecurityException e) {
                    Log.error("c", "security exception" + e.getMessage());
                    assetManager = null;
                } catch (IllegalArgumentException e) {
                    Log.error("c", "illegal argument exception" + e.getMessage());
                    assetManager = null;
                } catch (InvocationTargetException e) {
                    Log.error("c", "invocation target exception" + e.getMessage());
                    assetManager = null;
                }

                Resources resources = this.resourceLoader.createResources(assetManager);
                Log.debug("RemotePluginInfoModel", "resPackageName = {} ", new String[]{plugin.getResPackageName()});
                // The current title is looked up as a string resource name in the plugin's
                // resource package. When that finds nothing, a default key chosen by package name
                // is tried.
                String title = pluginInfo.getTitle();
                String titlePackageName = plugin.getResPackageName();
                String content = this.getContentDescription(resources, title, titlePackageName);
                String compare = "com.huawei.camera2.mode.food";
                if (TextUtils.isEmpty(content)) {
                    // With a package name equal to the compare value, an unresolved title falls
                    // back to capture_mode_title; any other package uses the object-recognition
                    // key.
                    String contentKeyForDefaultTitle = compare.equals(titlePackageName) ? "capture_mode_title" : "capture_mode_objectrecogonition_tilte";
                    content = this.getContentDescription(resources, contentKeyForDefaultTitle, titlePackageName);
                }

                Log.debug("RemotePluginInfoModel", "title = {} ", new String[]{content});
                pluginInfo.setTitle(content);
                String contentKey = pluginInfo.getBrief();
                String preResPackageName = plugin.getResPackageName();
                content = this.getContentDescription(resources, contentKey, preResPackageName);
                if (TextUtils.isEmpty(content)) {
                    String contentKeyForDefaultBrief = compare.equals(preResPackageName) ? "capture_mode_brief" : "capture_mode_objectrecogonition_brief";
                    content = this.getContentDescription(resources, contentKeyForDefaultBrief, preResPackageName);
                }

                Log.debug("RemotePluginInfoModel", "brief = {} ", new String[]{content});
                pluginInfo.setBrief(content);
                String descriptionKey = pluginInfo.getDetail();
                String descriptionPackageName = plugin.getResPackageName();
                content = this.getContentDescription(resources, descriptionKey, descriptionPackageName);
                if (TextUtils.isEmpty(content)) {
                    String defaultDescriptionKey = compare.equals(descriptionPackageName) ? "capture_mode_description" : "capture_mode_objectrecogonition_description";
                    content = this.getContentDescription(resources, defaultDescriptionKey, descriptionPackageName);
                }

                Log.debug("RemotePluginInfoModel", "description = {} ", new String[]{content});
                pluginInfo.setDetail(content);
                String developerKey = pluginInfo.getDeveloper();
                String developerPackageName = plugin.getResPackageName();
                content = this.getContentDescription(resources, developerKey, developerPackageName);
                // The default developer key is looked up when the developer key itself is empty.
                if (TextUtils.isEmpty(developerKey)) {
                    content = this.getContentDescription(resources, "capture_mode_developer", developerPackageName);
                }

                Log.debug("RemotePluginInfoModel", "title is = {} and resPackageName is = {}", new String[]{content, developerPackageName});
                pluginInfo.setDeveloper(content);
            }

            pluginInfos.add(pluginInfo);
        }

        // With camera plugin support the list goes through PluginMarketManager, which receives the
        // listener; otherwise the listener is called directly if still set.
        if (AppUtil.isCameraPluginSupport()) {
            PluginMarketManager.getInstance(this.context).loadPluginList(pluginInfos, this.dataListener);
        } else if (this.dataListener != null) {
            this.dataListener.onLoadComplete(pluginInfos);
        }
    }

    /**
     * If the service is not connected yet, one load is posted to the main thread after 500 ms and
     * runs then whether or not the service has connected by that time.
     */
    private void loadPluginListWhenReady(String fileName, boolean isChinaVersion) {
        if (pluginService == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> loadPluginListFromAssets(fileName), 500L);
        } else {
            this.loadPluginListFromAssets(fileName);
        }

    }

    @Override
    public final void loadPluginInfoList(OnLoadPluginDataListener dataListener) {
    }

    @Override
    public final void loadChinaPluginInfoList(OnLoadPluginDataListener dataListener) {
        // Replaces any previous listener before loading, so an earlier caller is no longer
        // notified.
        this.dataListener = dataListener;
        this.loadPluginListWhenReady("pluginlist.json", true);
    }

    @Override
    public final void loadGlobalPluginInfoList(OnLoadPluginDataListener dataListener) {
        this.dataListener = dataListener;
        this.loadPluginListWhenReady("pluginlist_global.json", false);
    }

    @Override
    public final void loadChinaPresetPluginInfoList(OnLoadPluginDataListener dataListener) {
        // A null listener is only logged and nothing is loaded, whereas the China and global list
        // loads store null and load anyway.
        if (dataListener == null) {
            Log.debug("RemotePluginInfoModel", "listener = null");
        } else {
            this.dataListener = dataListener;
            if (pluginService == null) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> loadPluginListFromAssets("pluginlist.json"), 500L);
            } else {
                this.loadPluginListFromAssets("pluginlist.json");
            }

        }
    }

    @Override
    public final void loadGlobalPresetPluginInfoList(OnLoadPluginDataListener dataListener) {
        if (dataListener == null) {
            Log.debug("RemotePluginInfoModel", "listener = null");
        } else {
            this.dataListener = dataListener;
            if (pluginService == null) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> loadPluginListFromAssets("pluginlist_global.json"), 500L);
            } else {
                this.loadPluginListFromAssets("pluginlist_global.json");
            }

        }
    }

    @Override
    public final String copyPluginFileToInstallDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File tobeInstalled = new File(path);
        File installDir = PluginUtils.getPluginInstallDir(this.context);
        Log.debug("RemotePluginInfoModel", "install directory = {} and path = {}", new String[]{installDir.getPath(), path});
        File targetFile = new File(installDir, tobeInstalled.getName());
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // An existing target is reused; FileOutputStream truncates it before writing.
            if (!targetFile.exists() && !targetFile.createNewFile()) {
                CameraBusinessMonitor.reportDownloadedCameraModeInstallFailEvent(tobeInstalled.getName(), targetFile.getPath(), "create target file fail");
                return "";
            }

            Log.debug("RemotePluginInfoModel", "plugin install path = {}", new String[]{targetFile.getPath()});
            inputStream = new FileInputStream(tobeInstalled);
            outputStream = new FileOutputStream(targetFile);
            byte[] bytes = new byte[1024];

            int count;
            // Copies in 1 KB chunks until read signals end of stream with -1.
            while((count = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, count);
            }
        } catch (IOException e) {
            Log.error("RemotePluginInfoModel", "plugin install IOException:" + e.getMessage());
            CameraBusinessMonitor.reportDownloadedCameraModeInstallFailEvent(tobeInstalled.getName(), targetFile.getPath(), e.getMessage());
            // The partial copy is deleted so a truncated file does not stay in the install
            // directory.
            boolean isDelete = targetFile.delete();
            if (!isDelete) {
                Log.warn("RemotePluginInfoModel", "delete temp file failed");
            }
            return "";
        } finally {
            // Runs on success, on the IOException path and on the early create-failure return,
            // closing whichever streams were opened.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.error("RemotePluginInfoModel", "from file or to close Exception");
            }
        }

        return targetFile.getPath();
    }

    @Override
    public final void loadPluginFile(PluginInfo pluginInfo) {
    }

    @Override
    public final void loadPluginResFile(PluginInfo pluginInfo) {
    }

    @Override
    public final void updatePluginFileDownloads(String fileId) {
    }

    @Override
    public final void cancelLoadingPluginFile(String resId) {
    }

    @Override
    public final void clearAllLoadingPluginFileTask() {
    }

    @Override
    public final void loadPictureList(List<String> list) {
    }

    @Override
    public final void removePluginDataListener(OnLoadPluginDataListener dataListener) {
        // The listener is cleared only on a match, so removing a stale listener keeps the
        // current one.
        if (this.dataListener != dataListener) {
            Log.error("RemotePluginInfoModel", "listener mismatch");
            return;
        }

        this.dataListener = null;
    }

    @Override
    public final void addPluginStatusListener(StatusListener statusListener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // update.
        if (statusListener != null) {
            if (!this.statusListeners.contains(statusListener)) {
                this.statusListeners.add(statusListener);
            }
        }
    }

    @Override
    public final void removePluginStatusListener(StatusListener statusListener) {
        // Removing a listener that was never registered, or null, has no effect.
        this.statusListeners.remove(statusListener);
    }

    @Override
    public final synchronized void update(String name, int state) {
        for (StatusListener listener : this.statusListeners) {
            listener.update(name, state);
        }

    }

    @Override
    public final synchronized void addProgressListener(ProgressListener progressListener) {
        // Same null and duplicate checks as the status listeners, but under this instance's lock.
        if (progressListener != null) {
            if (!this.progressListeners.contains(progressListener)) {
                this.progressListeners.add(progressListener);
            }
        }
    }

    @Override
    public final synchronized void removeProgressListener(ProgressListener progressListener) {
        this.progressListeners.remove(progressListener);
    }

    @Override
    public final synchronized void update(String pluginName, long readCount, long totalCount, boolean flag) {
        for (ProgressListener listener : this.progressListeners) {
            listener.update(pluginName, readCount, totalCount, flag);
        }

    }

    @Override
    public final String getContentDescription(Resources resource, String key, String resPackageName) {
        if (resource != null) {
            if (key == null) {
                return "";
            } else {
                int resId = resource.getIdentifier(key, "string", resPackageName);
                return resId <= 0 ? "" : resource.getString(resId);
            }
        } else {
            return "";
        }
    }
}
