/*
 * Handles clicks and deletions of AR materials, deciding whether a material is downloaded,
 * downloaded again, restored as a preset, or removed from local storage and the material database.
 * A click recomputes the shared storagePath from the item's photo mode. It then either downloads
 * the package through DownloadFileUtil and accepts it only when its SHA-256 digest matches the
 * item's fingerprint, or, for items without a package URL, restores a previously deleted preset
 * with simulated progress. Clicks that start a download return at once. Other clicks that pass the
 * storage and offline checks record the material as a favorite, persist its value, path and type,
 * and broadcast the selection. Deletion removes downloaded files or imported backgrounds, or
 * remembers a deleted preset, then reports a user action; init must run first, because it creates
 * the services, persister and broadcast manager these paths use.
 */
package com.huawei.camera2.ui.element.armaterialdownloader;

import android.content.Context;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.arvector.vectordownload.VectorInstance;
import com.huawei.camera2.processer.ArValuePersister;
import com.huawei.camera2.processer.MivoViaBroadcastManager;
import com.huawei.camera2.processer.MaterialDeviceInfo;
import com.huawei.camera2.processer.IValuePersister;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DownloadFileUtil;
import com.huawei.camera2.utils.EncryptionUtils;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loader.ArResourceLoader;
import material.db.MaterialDbManager;

/**
* AR 素材下载
*/
public class MaterialDownloader implements MaterialDownloaderInterface {
    private static final String TAG = MaterialDownloader.class.getSimpleName();

    /**
     * Done and total counts given to the listener when a deleted preset is restored without a real
     * download, so progress jumps from 0 of 15 straight to success.
     */
    private static final int FAKE_DOWNLOAD_COUNT_BEGIN = 0;

    private static final int FAKE_DOWNLOAD_COUNT_END = 15;

    /**
     * Used both as the duration of the failure toasts and as the timeout, in milliseconds, passed
     * to ConditionVariable.block in downloadMaterial.
     */
    private static final int BLOCK_WAIT_TIME = 3000;

    /**
     * Created in init; writePersistValue stores the selected material's value, local path and type
     * through it.
     */
    protected IValuePersister persistValueWriter = null;

    private DownloadFileUtil downloadFileUtil = null;

    private Context cameraContext;

    /**
     * Rebuilt on every click and delete as the app files directory plus the per-photo-mode
     * download path; the download, fingerprint and delete helpers all read it, so a call for
     * another photo mode changes where later steps look.
     */
    private String storagePath;

    /**
     * Stays null until init, so checkIfNeedshowNetworkDialog and onDestroy do nothing before it.
     */
    private NetworkPermitDialog networkPermitDialog = null;

    /**
     * callback to source material
     */
    private MaterialDataService.MaterailDataCallback materialDataService;

    /**
     * Shows the fetch-failure toast for failed downloads, fingerprint mismatches and refused
     * offline clicks.
     */
    private TipsPlatformService tipService;

    /**
     * Sends user actions.
     */
    private UserActionService.ActionCallback userActionCallback;

    private StorageService storageService;

    /**
     * Told the local path and value of each material that writePersistValue stores.
     */
    private MivoViaBroadcastManager arBroadcastManager;

    /**
     * constructor of material downloader.
     *
     * @param context context
     */
    public MaterialDownloader(@NonNull Context context) {
        cameraContext = context;
    }

    /**
     * Sets the material's database flag to false through updateDbByType, which only touches
     * sticker rows, then deletes its unzipped files.
     */
    private void deleteMaterialItem(MaterialItem materialItem) {
        updatedeleteMaterialItem(materialItem);
        deleteMaterialItemZipFile(materialItem);
    }

    /**
     * Deletes the unzipped copy stored under the item's type, then checks again with no type and
     * deletes that copy too if it exists.
     */
    private void deleteMaterialItemZipFile(MaterialItem materialItem) {
        ArMaterialUtil.deleteUnzipFile(materialItem.getValue(), storagePath,
                materialItem.getType(), cameraContext);
        if (ArMaterialUtil.isUnzipMaterialExist(materialItem.getValue(), storagePath, "",
                cameraContext)) {
            ArMaterialUtil.deleteUnzipFile(materialItem.getValue(), storagePath, "",
                    cameraContext);
        }
    }

    /**
     * Chooses the cleanup by origin. Items with a package URL lose their downloaded files and
     * database flag. Imported backgrounds under the cosplay mode path lose the file, its
     * .thumbnail sibling and their favorite entry. Any other item counts as a preset, and only in
     * the Chinese zone is its value added to the preset-deleted list that downloadPresetMaterial
     * later restores from.
     */
    private void deleteOtherMaterialItem(MaterialItem materialItem, String value) {
        if (materialItem.getPkgUrl() != null) {
            Log.info(TAG, "materialonItemDeleted:" + materialItem);
            deleteMaterialItem(materialItem);
        } else if (value.contains("plugin/cosplaymode/imported_bg_materials")) {
            FileUtil.deleteFile(value);
            FileUtil.deleteFile(value + ".thumbnail");
            MaterialDbManager.getInstance(cameraContext).deleteFavoriteMaterial(value);
        } else {
            if (CustomConfigurationUtil.isChineseZone()) {
                MaterialDbManager.getInstance(cameraContext).insertPresetDeleteMaterial(value);
            }
        }
    }

    /**
     * Does nothing when the listener is null. Progress and the final result reach the caller
     * through the wrapper from handleDownLoadSuccess, which verifies the file before reporting
     * success.
     */
    private void downloadMaterial(MaterialItem materialItem,
            DownloadProgressListener downloadProgressListener, String storagePath) {
        Log.info(TAG, "downloadMaterial");
        if (downloadProgressListener == null) {
            return;
        }
        ConditionVariable conditionVariable = new ConditionVariable(false);
        DownloadProgressListener httpGetListener = handleDownLoadSuccess(materialItem,
                downloadProgressListener, storagePath);
        // Created lazily and reused for later downloads.
        if (downloadFileUtil == null) {
            downloadFileUtil = new DownloadFileUtil();
        }
        downloadFileUtil.startDownloadRequest(materialItem.getPkgUrl(), storagePath,
                materialItem.getValue(), httpGetListener);
        conditionVariable.open();
        conditionVariable.block(BLOCK_WAIT_TIME);
        Log.debug(TAG, "download finish");
    }

    /**
     * Restores a preset only when its value is in the preset-deleted list. The value is removed
     * from the list, then the listener sees progress 0 of 15 and success; without a listener, the
     * item itself is flagged local and deletable again. A value not in the list causes no callback
     * at all.
     */
    private void downloadPresetMaterial(String value,
            DownloadProgressListener downloadProgressListener, MaterialItem materialItem) {
        ArrayList<String> arrayList = MaterialDbManager.getInstance(cameraContext)
                .getPresetDeleteCollection();
        if (!ArMaterialUtil.isListEmpty(arrayList) && arrayList.contains(value)) {
            MaterialDbManager.getInstance(cameraContext).deletePresetDeleteMaterial(value);
            if (downloadProgressListener != null) {
                downloadProgressListener.update(FAKE_DOWNLOAD_COUNT_BEGIN,
                        FAKE_DOWNLOAD_COUNT_END);
                downloadProgressListener.onSuccess();
            } else if (materialItem != null) {
                // recovery setting
                materialItem.setLocal(true);
                materialItem.setDeletable(true);
            } else {
                Log.debug(TAG, "downloadProgressListener and materialItem are both null");
            }
        }
    }

    /**
     * Hashes the file at localPath joined with the item value, which serves as the file name,
     * using EncryptionUtils' SHA-256 digest; handleOnSuccess compares the result with the item's
     * expected fingerprint.
     */
    private String getFingerResult(String localPath, String url) {
        File finallyFile = new File(String.join(File.separator, localPath, url));
        return EncryptionUtils.getSha256ContentsDigest(finallyFile, 10086L);
    }

    /**
     * Wraps the caller's listener: progress passes through unchanged, success is held back until
     * handleOnSuccess checks the fingerprint, and failure also shows the fetch-failure toast.
     */
    private DownloadProgressListener handleDownLoadSuccess(MaterialItem materialItem,
            final DownloadProgressListener downloadProgressListener, final String storagePath) {
        return new DownloadProgressListener() {
            @Override
            public void update(long done, long total) {
                downloadProgressListener.update(done, total);
            }

            @Override
            public void onSuccess() {
                handleOnSuccess(materialItem, downloadProgressListener, storagePath);
            }

            @Override
            public void onFail() {
                downloadProgressListener.onFail();
                tipService.showToast(cameraContext.getString(R.string.ar_main_toast_fetch_file_fail),
                        BLOCK_WAIT_TIME);
            }
        };
    }

    /**
     * Downloads only when the network is connected. Offline, the listener is failed and a toast is
     * shown only for an item that is neither deletable nor local and has a listener; otherwise the
     * click is silently ignored.
     */
    private void handleDownloadMaterial(@NonNull MaterialItem materialItem,
            DownloadProgressListener downloadProgressListener) {
        if (AppUtil.isNetworkConnected(cameraContext)) {
            downloadMaterial(materialItem, downloadProgressListener, storagePath);
        } else {
            if (!materialItem.isDeletable() && !materialItem.isLocal()
                    && downloadProgressListener != null) {
                downloadProgressListener.onFail();
                tipService.showToast(cameraContext.getString(R.string.ar_main_toast_fetch_file_fail),
                        BLOCK_WAIT_TIME);
            } else {
                Log.debug(TAG, "ignore redownload");
            }
        }
    }

    /**
     * A missing or mismatched digest deletes the downloaded file and reports failure, so a package
     * that fails the check is not kept. A match sets the sticker database row before the listener
     * hears success.
     */
    private void handleOnSuccess(MaterialItem materialItem,
            DownloadProgressListener downloadProgressListener, String tempStoragePath) {
        Log.info(TAG, "handleOnSuccess");
        String fingerPrint = getFingerResult(tempStoragePath, materialItem.getValue());
        if (isFingerResultIllegal(fingerPrint, materialItem)) {
            ArMaterialUtil.deleteDownloadMaterialFile(materialItem.getValue(), tempStoragePath,
                    cameraContext);
            downloadProgressListener.onFail();
            tipService.showToast(cameraContext.getString(R.string.ar_main_toast_fetch_file_fail),
                    BLOCK_WAIT_TIME);
        } else {
            updateDbByType(materialItem.getType(), materialItem.getValue(), true);
            downloadProgressListener.onSuccess();
        }
    }

    /**
     * A null digest is illegal, and so is any digest that differs from getFingerPrint; an item
     * whose expected fingerprint is null therefore fails too, since equals(null) is false.
     */
    private boolean isFingerResultIllegal(String finger, MaterialItem materialItem) {
        return ArMaterialUtil.isNull(finger)
                || !finger.equals(materialItem.getFingerPrint());
    }

    /**
     * Returns false only when a downloadable item lacks storage space, or when an item without a
     * package URL is clicked offline while neither deletable nor local; every other path returns
     * true.
     */
    private boolean isMaterialObtained(@NonNull MaterialItem materialItem, String value,
            DownloadProgressListener downloadProgressListener) {
        if (!ArMaterialUtil.isNull(materialItem.getPkgUrl())) {
            // Free space is checked before anything else for a downloadable item; on a shortage
            // the listener fails and nothing is persisted.
            if (!storageService.hasEnoughStorageSpace()) {
                Log.info(TAG, "storageService has no enoughStorageSpace");
                downloadProgressListener.onFail();
                return false;
            }
            if (!ArMaterialUtil.isUnzipMaterialExist(value, storagePath, materialItem.getType(),
                    cameraContext)) {
                handleDownloadMaterial(materialItem, downloadProgressListener);
                return true;
            } else {
                Log.debug(TAG, "redownload material");
                // The files already exist. They are deleted and fetched again only when a listener
                // exists and the item is not marked local. That delete also drops the favorite
                // entry and reports a delete action before the new download starts.
                if (downloadProgressListener != null && !materialItem.isLocal()) {
                    isMaterialOnItemDeleted(materialItem);
                    handleDownloadMaterial(materialItem, downloadProgressListener);
                    return true;
                } else {
                    Log.debug(TAG,
                            "listener is null or material is not local, ignore redownload");
                }
            }
        } else {
            // Items without a package URL are presets: online, a previously deleted one is
            // restored; offline, one that is neither deletable nor local is refused with a toast.
            Log begin = Log.begin(TAG, "fake download");
            if (AppUtil.isNetworkConnected(cameraContext)) {
                downloadPresetMaterial(value, downloadProgressListener, materialItem);
            } else {
                if (!materialItem.isDeletable() && !materialItem.isLocal()) {
                    if (downloadProgressListener != null) {
                        downloadProgressListener.onFail();
                    }
                    tipService.showToast(
                        cameraContext.getString(R.string.ar_main_toast_fetch_file_fail), 
                        BLOCK_WAIT_TIME);
                    return false;
                }
            }
            begin.end();
        }
        // Reached only when no download was started here; a started download returns earlier, so
        // its favorite and persisted value are not written on that call.
        MaterialDbManager.getInstance(cameraContext).insertMaterialFavorite(materialItem.getValue());
        writePersistValue(materialItem, value);
        return true;
    }

    /**
     * Only the sticker type changes the database, with the flag passed as both update arguments:
     * true after a verified download, false on delete. Other types are only logged; a null type
     * would throw, as switching on a null String does.
     */
    private void updateDbByType(String type, String value, boolean isDeleted) {
        switch (type) {
            case "sticker":
                MaterialDbManager.getInstance(cameraContext).updateStickerMaterialByValue(value,
                        isDeleted, isDeleted);
                break;
            default:
                Log.debug(TAG, "this type not in AR: " + type);
        }
    }

    private void updatedeleteMaterialItem(MaterialItem materialItem) {
        updateDbByType(materialItem.getType(), materialItem.getValue(), false);
    }

    /**
     * Relies on persistValueWriter and arBroadcastManager from init, so it must not run before
     * init.
     */
    private void writePersistValue(MaterialItem materialItem, String value) {
        persistValueWriter.persistMaterial(value);
        persistValueWriter.persistMaterialPath(materialItem.getLocalPath());
        persistValueWriter.persistMaterialType(materialItem.getType());
        ValueUtil.debugLog("setMaterial after persistValue :", value, TAG);
        arBroadcastManager.onItemClicked(materialItem.getLocalPath(), materialItem.getValue());
    }

    @Override
    public void checkIfNeedshowNetworkDialog(@NonNull String materialType) {
        if (networkPermitDialog != null) {
            networkPermitDialog.checkIfNeedshowNetworkDialog(materialType);
        }
    }

    /**
     * init MaterialDownloader,only call in init
     * @param platformService platformService
     * @param bus bus
     */
    public void init(@NonNull PlatformService platformService, @NonNull Bus bus) {
        // Creates every collaborator the click and delete paths use; if the UserActionService is
        // not also an ActionCallback, userActionCallback stays unset.
        arBroadcastManager = new MivoViaBroadcastManager(cameraContext);
        UserActionService actionService = platformService
                .getService(UserActionService.class);
        if (actionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) actionService;
        }
        tipService = platformService
                .getService(TipsPlatformService.class);
        storageService = platformService.getService(StorageService.class);
        persistValueWriter = new ArValuePersister();
        VectorInstance.getInstance().init(cameraContext);
        ArResourceLoader.getInstance().init(cameraContext);
        networkPermitDialog = new NetworkPermitDialog(cameraContext);
        networkPermitDialog.init(platformService);
        initMaterialDataService(platformService);
    }

    /**
     * Keeps the material data service only when it also implements MaterailDataCallback; a null
     * platform service just logs and returns, leaving the field unchanged.
     */
    public void initMaterialDataService(PlatformService platformService) {
        Log.debug(TAG, "init");
        if (platformService == null) {
            Log.debug(TAG, "platformService is null.");
            return;
        }
        Object mdService = platformService.getService(MaterialDataService.class);
        if (mdService instanceof MaterialDataService.MaterailDataCallback) {
            this.materialDataService = (MaterialDataService.MaterailDataCallback) mdService;
            Log.debug(TAG, "materialDataService:" + materialDataService);
        }
    }

    /**
     * storagePath is set first because every step in isMaterialObtained reads it; the click's
     * result is whatever that method decides.
     */
    @Override
    public boolean isMaterialOnItemClicked(@NonNull MaterialItem materialItem,
            DownloadProgressListener downloadProgressListener) {
        String value = materialItem.getValue();
        String photoModeName = materialItem.getPhotoModeName();
        storagePath = cameraContext.getFilesDir() + File.separator
                + MaterialDeviceInfo.getMaterialDownloadPath(photoModeName);
        ValueUtil.debugLog("onItemClicked value:", value, TAG);
        return isMaterialObtained(materialItem, value, downloadProgressListener);
    }

    /**
     * Always returns true. The favorite entry is removed only if present, then the origin-specific
     * cleanup runs and the deletion is reported as a cosplay delete action.
     */
    @Override
    public boolean isMaterialOnItemDeleted(@NonNull MaterialItem materialItem) {
        Log.debug(TAG, "material delete" + materialItem);
        String value = materialItem.getValue();
        String photoModeName = materialItem.getPhotoModeName();
        storagePath = cameraContext.getFilesDir() + File.separator
                + MaterialDeviceInfo.getMaterialDownloadPath(photoModeName);
        if (MaterialDbManager.getInstance(cameraContext).getFavoriteCollection().contains(
                value)) {
            MaterialDbManager.getInstance(cameraContext).deleteFavoriteMaterial(value);
        }
        deleteOtherMaterialItem(materialItem, value);
        userActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_DELETE_MATERIAL,
                ArMaterialUtil.getCurrentReportString(materialItem));
        Log.debug(TAG, "onItemDeleted " + value);
        return true;
    }

    /**
     * Returns the values of the materials that are unlocked, as the material database keeps them.
     *
     * @return the unlocked material values
     */
    public List<String> getMaterialLockColletion() {
        return MaterialDbManager.getInstance(cameraContext).getMaterialLockCollection();
    }

    /**
     * Does nothing if init never created the dialog.
     */
    public void onDestroy() {
        if (networkPermitDialog != null) {
            networkPermitDialog.onDestroy();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

}
