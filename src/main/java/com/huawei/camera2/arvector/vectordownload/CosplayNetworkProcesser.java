/*
 * Fetches the cosplay content list over the network, stores it through the database manager, and
 * publishes the resulting material list for the cosplay photo mode. A single shared instance,
 * created by getInstance, acts as its own listener. getCosplayContentList sets isDownloading and
 * subscribes to the request, and the response ends in onFailure or onSuccess, both of which clear
 * the flag. onSuccess records the update time, clears and inserts database rows, merges in stored
 * items whose vector is missing, then publishes the merged list through MaterialData and the data
 * callback and writes it back. init must run first so that the persister and callback are set.
 */
package com.huawei.camera2.arvector.vectordownload;

import vendor.common.text.util.LogFormatUtil;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.arvector.bean.SceneContentInfoBean;
import com.huawei.camera2.arvector.request.GetCosplayContentListRequest;
import com.huawei.camera2.arvector.request.GetCosplayZipUrlRequest;
import com.huawei.camera2.arvector.response.BaseResponse;
import com.huawei.camera2.arvector.response.GetCosplayContentListResponse;
import com.huawei.camera2.arvector.response.GetCosplayZipUrlResponse;
import com.huawei.camera2.arvector.utils.DbUtils;
import com.huawei.camera2.processer.IValuePersister;
import com.huawei.camera2.processer.ArValuePersister;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class CosplayNetworkProcesser implements ProcessNetworkListener {
    /**
     * Same values as the literals that queryCosplayContentList passes to buildRequest: pageCount 1
     * and maxReqCount 100.
     */
    private static final int DEFAULT_QUERY_COUNT_PER_PAGE = 100;
    private static final int DEFAULT_QUERY_PAGE_COUNT = 1;
    private static final String TAG = LogFormatUtil.buildTag(CosplayNetworkProcesser.class, LogFormatUtil.newBuilder("arvector"));
    /**
     * Volatile, and only assigned inside the class-locked block in getInstance.
     */
    private static volatile CosplayNetworkProcesser sResourceProcesser;
    /**
     * Guards against overlapping content-list queries; it is set true when a query starts and
     * cleared only by onFailure or onSuccess.
     */
    private boolean isDownloading = false;
    private MaterialDataService.MaterailDataCallback materialDataService;
    private IValuePersister persistValueWriter = null;
    /**
     * Stored items whose vector is missing; loaded in onSuccess before setNetworkMaterialItems
     * reads it.
     */
    private List<MaterialItem> vectorNotExistDownloadMaterial;

    private List<MaterialItem> getCosplayVectorNotExistDownloadMaterial() {
        return DbManager.getInstance(AppUtil.getApplicationContext()).getCosplayVectorNotExistDownloadMaterial();
    }

    private GetCosplayContentListRequest buildRequest(int pageCount, int maxReqCount) {
        GetCosplayContentListRequest getCosplayContentListRequest = new GetCosplayContentListRequest();
        getCosplayContentListRequest.setPageCount(pageCount);
        getCosplayContentListRequest.setMaxReqCount(maxReqCount);
        return getCosplayContentListRequest;
    }

    private GetCosplayZipUrlRequest buildZipRequest(String sceneContentId) {
        GetCosplayZipUrlRequest getCosplayZipUrlRequest = new GetCosplayZipUrlRequest();
        getCosplayZipUrlRequest.setSceneContentId(sceneContentId);
        return getCosplayZipUrlRequest;
    }

    private void clearUndownloadedData() {
        DbManager.getInstance(AppUtil.getApplicationContext()).deleteUndownloadedMaterial("material_cosplay_download");
    }

    /**
     * Lazily creates the instance; the whole check-and-create runs under the class lock, so
     * concurrent first calls get the same object.
     */
    public static CosplayNetworkProcesser getInstance() {
        CosplayNetworkProcesser cosplayNetworkProcesser;
        synchronized (CosplayNetworkProcesser.class) {
            if (sResourceProcesser == null) {
                sResourceProcesser = new CosplayNetworkProcesser();
            }
            cosplayNetworkProcesser = sResourceProcesser;
        }
        return cosplayNetworkProcesser;
    }

    private List<SceneContentInfoBean> insertData(GetCosplayContentListResponse getCosplayContentListResponse) {
        return DbManager.getInstance(AppUtil.getApplicationContext()).insertCosplayData(getCosplayContentListResponse);
    }

    private void printMaterialInfo(List<SceneContentInfoBean> list) {
        for (SceneContentInfoBean sceneContentInfoBean : list) {
            String tag = TAG;
            Log.debug(tag, LogFormatUtil.newBuilder("bean:").append(sceneContentInfoBean.toString()).toString());
        }
    }

    private void queryCosplayContentList(final ProcessNetworkListener processNetworkListener) {
        Log.debug(TAG, "queryCosplayContentList");
        // Set before subscribing, so a second getCosplayContentList call made while this one is in
        // flight is refused.
        this.isDownloading = true;
        // The request starts on an io thread via subscribeOn and no observeOn is applied, so the
        // observer callbacks and the listener calls they make run on whichever thread emits, not
        // necessarily the caller's; the Disposable from onSubscribe is not kept.
        VectorInstance.getInstance().getCosplayContentList(buildRequest(1, 100)).subscribeOn(Schedulers.io()).subscribe(new Observer<GetCosplayContentListResponse>() {

            @Override // io.reactivex.rxjava3.core.Observer
            public void onComplete() {
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onError(Throwable th) {
                Log.debug(CosplayNetworkProcesser.TAG, "get contentList subscribe onError");
                processNetworkListener.onFailure();
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onNext(GetCosplayContentListResponse getCosplayContentListResponse) {
                Log.debug(CosplayNetworkProcesser.TAG, "query cosplay contentList onNext");
                // A null response, or one whose isSuccessful() is false, is reported as onFailure,
                // and a failure logs the result code; only a successful body reaches onSuccess.
                if (getCosplayContentListResponse == null) {
                    processNetworkListener.onFailure();
                    Log.debug(CosplayNetworkProcesser.TAG, "contentList response is null");
                } else if (!getCosplayContentListResponse.isSuccessful()) {
                    Log.debug(CosplayNetworkProcesser.TAG, String.format(Locale.ENGLISH, "cosplay contentList fail, code %d", Integer.valueOf(getCosplayContentListResponse.getResultCode())));
                    processNetworkListener.onFailure();
                } else {
                    processNetworkListener.onSuccess(getCosplayContentListResponse);
                }
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    private void queryCosplayZipUrl(String sceneContentId, final ProcessNetworkListener processNetworkListener) {
        // Unlike the content-list query, this uses the caller's listener and does not touch
        // isDownloading, so zip-URL lookups can overlap.
        VectorInstance.getInstance().getCosplayZipUrl(buildZipRequest(sceneContentId)).subscribeOn(Schedulers.io()).subscribe(new Observer<GetCosplayZipUrlResponse>() {

            @Override // io.reactivex.rxjava3.core.Observer
            public void onComplete() {
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onError(Throwable th) {
                Log.debug(CosplayNetworkProcesser.TAG, "zipUrl subscribe onError");
                processNetworkListener.onFailure();
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onNext(GetCosplayZipUrlResponse getCosplayZipUrlResponse) {
                Log.debug(CosplayNetworkProcesser.TAG, "query cosplay zipUrl onNext");
                // Same outcome mapping as the content-list query: a null or unsuccessful response
                // gives onFailure, otherwise onSuccess receives the response.
                if (getCosplayZipUrlResponse == null) {
                    Log.debug(CosplayNetworkProcesser.TAG, "zipUrl response is null");
                    processNetworkListener.onFailure();
                } else if (!getCosplayZipUrlResponse.isSuccessful()) {
                    Log.debug(CosplayNetworkProcesser.TAG, String.format(Locale.ENGLISH, "zipUrl response fail, code %d", Integer.valueOf(getCosplayZipUrlResponse.getResultCode())));
                    processNetworkListener.onFailure();
                } else {
                    processNetworkListener.onSuccess(getCosplayZipUrlResponse);
                }
            }

            @Override // io.reactivex.rxjava3.core.Observer
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    /**
     * Tells the data callback that the cosplay photo mode's materials changed; it does nothing
     * beyond a log when init found no callback.
     */
    private void refreshMaterialList() {
        MaterialDataService.MaterailDataCallback materailDataCallback = this.materialDataService;
        if (materailDataCallback == null) {
            Log.debug(TAG, "mMaterialDataService is null");
            return;
        }
        Log.debug(TAG, "refreshQmojiMaterialList:");
        materailDataCallback.onMaterialDataChanged("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
    }

    private void setNetworkMaterialItems(List<SceneContentInfoBean> list) {
        String tag = TAG;
        Log.debug(tag, "cosplay setNetworkMaterialItems");
        // Converted network items come first and the stored vector-missing items are appended; for
        // example, three inserted beans and two missing items give five entries with the missing
        // ones last.
        List<MaterialItem> transformServerBeanListToCosplayMaterialList = DbUtils.transformServerBeanListToCosplayMaterialList(list);
        transformServerBeanListToCosplayMaterialList.addAll(this.vectorNotExistDownloadMaterial);
        if (!transformServerBeanListToCosplayMaterialList.isEmpty()) {
            for (MaterialItem materialItem : transformServerBeanListToCosplayMaterialList) {
                Log.debug(tag, LogFormatUtil.newBuilder("cosplay all vector MaterialItem :").append(materialItem.toString()).toString());
            }
        }
        // Replaces the cosplay photo mode's entry in the shared MaterialData map before
        // refreshMaterialList runs, so the map already holds the new list when the callback fires.
        MaterialData.getMaterialItems().put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", transformServerBeanListToCosplayMaterialList);
        refreshMaterialList();
    }

    private void updateDbVectorMaterial(List<SceneContentInfoBean> list) {
        DbManager.getInstance(AppUtil.getApplicationContext()).updateCosplayVectorMaterial(list);
    }

    /**
     * Public entry point; while a previous query is still in flight it logs a warning and returns
     * without querying.
     */
    public void getCosplayContentList() {
        String tag = TAG;
        Log.debug(tag, "getCosplayContentList");
        if (this.isDownloading) {
            Log.warn(tag, "isDownloading");
        } else {
            queryCosplayContentList(this);
        }
    }

    /**
     * Passes straight through to the zip-URL query with the caller's listener.
     */
    public void getCosplayZipUrl(String sceneContentId, ProcessNetworkListener processNetworkListener) {
        queryCosplayZipUrl(sceneContentId, processNetworkListener);
    }

    public void init(PlatformService platformService) {
        String tag = TAG;
        Log.debug(tag, "init");
        // Returning here skips creating the persister, which onSuccess uses.
        if (platformService == null) {
            Log.debug(tag, "platformService is null");
            return;
        }
        Object service = platformService.getService(MaterialDataService.class);
        // If the service is not a MaterailDataCallback, the callback stays unset and
        // refreshMaterialList only logs.
        if (service instanceof MaterialDataService.MaterailDataCallback) {
            this.materialDataService = (MaterialDataService.MaterailDataCallback) service;
            Log.debug(tag, LogFormatUtil.newBuilder("materialDataService:").append(this.materialDataService).toString());
        }
        this.persistValueWriter = new ArValuePersister();
    }

    @Override // com.huawei.camera2.arvector.vectordownload.ProcessNetworkListener
    public void onFailure() {
        // Clearing the flag lets the next getCosplayContentList call query again.
        this.isDownloading = false;
    }

    @Override // com.huawei.camera2.arvector.vectordownload.ProcessNetworkListener
    public void onSuccess(BaseResponse baseResponse) {
        this.isDownloading = false;
        // Only content-list responses are processed; any other response, or null, just clears the
        // flag.
        if (baseResponse != null && (baseResponse instanceof GetCosplayContentListResponse)) {
            // The update time is stored as the current epoch milliseconds converted to a string.
            this.persistValueWriter.persistMaterialUpdateTime(LogFormatUtil.newBuilder("").append(System.currentTimeMillis()).toString());
            clearUndownloadedData();
            List<SceneContentInfoBean> insertData = insertData((GetCosplayContentListResponse) baseResponse);
            // A null or empty insert result stops here, after the clear above has already run, so
            // nothing is published or written back.
            if (insertData == null || insertData.isEmpty()) {
                Log.debug(TAG, "insertServerContentInfoList is empty");
                return;
            }
            this.vectorNotExistDownloadMaterial = getCosplayVectorNotExistDownloadMaterial();
            // Each item is flagged false, so both the published list and the beans written back
            // below carry that flag.
            for (MaterialItem materialItem : this.vectorNotExistDownloadMaterial) {
                materialItem.setVectorExist(false);
            }
            // Must follow the load above, since setNetworkMaterialItems appends
            // vectorNotExistDownloadMaterial.
            setNetworkMaterialItems(insertData);
            // Appends the vector-missing items, converted back to beans, so the database update
            // covers both sets.
            insertData.addAll(DbUtils.transformCosplayMaterialListToServerBeanList(this.vectorNotExistDownloadMaterial));
            updateDbVectorMaterial(insertData);
            printMaterialInfo(insertData);
        }
    }
}
