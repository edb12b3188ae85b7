/*
 * Sets up AR material support for an activity, once. The first initIfNeeded call does four things:
 * it resets the saved tab choice, registers a callback with the platform's MaterialDataService,
 * creates and initialises a MaterialDownloader, and reads the background and sticker material
 * lists from MaterialDbManager before releasing cached material resources. The callback handles
 * the "refreshImportedItems" message by copying the option stored under the empty key to the
 * current tab's key. pause, resume and destroy forward to the downloader, and they do nothing
 * until init2 has created it.
 */
package mivovia.material;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.processer.MaterialCacheUtil;
import com.huawei.camera2.ui.element.armaterialdownloader.MaterialDownloader;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;
import app.mode3.ModePluginWrap;
import material.db.MaterialDbManager;

import java.util.ArrayList;
import java.util.Optional;

public final class ArEngineController extends androidx.dynamicanimation.animation.a
        implements PluginManagerInterface.CurrentModeChangedListener {

    public static final int DEFAULT_INT = 0;
    /**
     * Set before init2 runs, so repeated initIfNeeded calls initialise only once; nothing in this
     * class clears it again.
     */
    private boolean isInitialized = false;

    private MaterialDownloader materialDownloader;

    /**
     * Key of the current tab in the AR material options; init2 sets it to "0" and the callback
     * stores values under it.
     */
    private String tabName = "";
    private MaterialDataService materialDataService;

    private Context activity;

    private MaterialDataService.MaterailDataCallback materialDataCallback = new MaterialDataService.MaterailDataCallback() {
        @Override
        public void onMaterialDataChanged(String message) {

        }

        @Override
        public void onNewMessageArrived(String message) {
            if (message == null) {
                return;
            }
            Log.debug("h", "onNewMessageArrived: " + message);
            String temp = "invalid message";
            // Copies the value saved under the empty key to the current tab key and records that
            // tab under "tabNameIndex"; any other message is only logged as invalid.
            if ("refreshImportedItems".equals(message)) {
                String value = PreferencesUtil.readArMaterialOption("");
                PreferencesUtil.writeArMaterialOption("tabNameIndex", tabName);
                PreferencesUtil.writeArMaterialOption(tabName, value);
                temp = "onNewMessageArrived:tab --- mTabName :" + tabName + " value:" + value;
            }
            Log.debug("h", temp);
        }
    };

    public ArEngineController(Activity activity) {
        this.activity = activity;
    }

    public void init2(@NonNull Bus bus, @NonNull PlatformService platformService) {

        Log log = Log.begin("h", "ArEngine.init");
        // Starts at tab "0" and clears the stored tab index, so a later refresh message stores its
        // value under "0".
        tabName = String.valueOf(0);
        PreferencesUtil.writeArMaterialOption("tabNameIndex", "");
        Optional.ofNullable(ActivityUtil.getUiService(activity));
        materialDataService = platformService.getService(MaterialDataService.class);
        // The service may be absent; then no messages reach the callback, but the downloader and
        // database reads below still run.
        if (materialDataService != null) {
            materialDataService.addMaterialDataCallback(materialDataCallback);
        }
        materialDownloader = new MaterialDownloader(activity);
        materialDownloader.init(platformService, bus);

        Context context = activity;
        if (context != null) {
            ArrayList materialBgList = MaterialDbManager.getInstance(context).getMaterialBgList();
            if (!StringUtil.isEmptyString("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode")) {
                materialBgList.size();
            }

            ArrayList materialStickerList = MaterialDbManager.getInstance(context).getMaterialStickerList();
            if (!StringUtil.isEmptyString("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode")) {
                materialStickerList.size();
            }
        }

        MaterialCacheUtil.releaseMaterialResources(activity);
        log.end();
    }

    public void initIfNeeded(@NonNull Bus bus, @NonNull PlatformService platformService) {
        Log.debug("h", "onCurrentModeChanged");
        if (isInitialized) {
            Log.debug("h", "ArEngine.init isInitialize is true");
        } else {
            // The flag is set before init2, so if init2 throws, later calls will not try to
            // initialise again.
            isInitialized = true;
            init2(bus, platformService);
        }
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginCompact) {

    }

    public void destroy() {
        // materialDownloader stays null until init2 has run, so these lifecycle calls do nothing
        // before initialisation.
        if (materialDownloader != null) {
            materialDownloader.onDestroy();
        }
    }

    public void pause() {
        if (materialDownloader != null) {
            materialDownloader.onPause();
        }
    }

    public void resume() {

        Log log = Log.begin("h", "ArEngine.onResume");
        if (materialDownloader != null) {
            materialDownloader.onResume();
        }
        log.end();
    }
}
