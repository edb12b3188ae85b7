/*
 * Manages the emoji material list fetched from the network and the zip-URL lookups for single
 * items. init must run first: it picks up the material-data callback from the platform service and
 * creates the persister that onSuccess dereferences. getQmojiContentList starts one content-list
 * query on an io scheduler with this object as listener, and the isDownloading flag makes repeat
 * calls return while that query is in flight. On a successful list, onSuccess records the update
 * time and replaces undownloaded rows in the database. It then merges the fresh items with locally
 * known items lacking vector data, publishes the merged list to MaterialData for the AR 3D Animoji
 * photo mode and writes it back to the database.
 */
package com.huawei.camera2.arvector.vectordownload;

import text.builder.format.util.LogFormatUtil;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.arvector.bean.ServerContentInfoBean;
import com.huawei.camera2.arvector.request.GetQmojiContentListRequest;
import com.huawei.camera2.arvector.request.GetQmojiZipUrlRequest;
import com.huawei.camera2.arvector.response.BaseResponse;
import com.huawei.camera2.arvector.response.GetQmojiContentListResponse;
import com.huawei.camera2.arvector.response.GetQmojiZipUrlResponse;
import com.huawei.camera2.arvector.utils.DbUtils;
import com.huawei.camera2.processer.ArValuePersister;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.IValuePersister;
import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

/**
 * To manager emoji's network resource.
 */
public class QmojiNetworkProcesser implements ProcessNetworkListener {

    private static final String TAG = LogFormatUtil.buildTag(QmojiNetworkProcesser.class,
            LogFormatUtil.newBuilder("arvector"));

    /**
     * The content list is fetched as a single request for page 1 with up to 100 items, and the
     * shown code requests no further pages.
     */
    private static final int DEFAULT_QUERY_COUNT_PER_PAGE = 100;

    private static final int DEFAULT_QUERY_PAGE_COUNT = 1;

    // singleton
    private static volatile QmojiNetworkProcesser sResourceProcesser = null;

    /**
     * Set when a content-list query starts and cleared by onSuccess or onFailure;
     * getQmojiContentList returns early while it is set, and the zip-URL lookups do not touch it.
     */
    private boolean isDownloading = false;

    /**
     * Holds items the database reports as lacking vector data. onSuccess refreshes it and
     * setNetworkMaterialItems appends it to the published list. It is null until the first
     * successful list with inserted items, so setNetworkMaterialItems relies on onSuccess filling
     * it first.
     */
    private List<MaterialItem> vectorNotExistDownloadMaterial;

    /**
     * Set by init only when the platform's MaterialDataService object also implements this
     * callback; while it is null, refreshMaterialList just logs and returns.
     */
    private MaterialDataService.MaterailDataCallback materialDataService;

    /**
     * Created by init; onSuccess uses it to store the list update time as a millisecond string.
     */
    private IValuePersister persistValueWriter = null;

    /**
     * 内容列表GET请求
     *
     * @param pageCount
     *     页码
     * @param maxReqCount
     *     每页最大数量
     * @return GetQmojiContentListRequest
     */
    private GetQmojiContentListRequest buildRequest(int pageCount, int maxReqCount) {
        GetQmojiContentListRequest request = new GetQmojiContentListRequest();
        request.setPageCount(pageCount);
        request.setMaxReqCount(maxReqCount);
        return request;
    }

    /**
     * 构造zipUrl查询请求
     *
     * @param contentId
     *     contentId
     * @return GetQmojiZipUrlRequest
     */
    private GetQmojiZipUrlRequest buildZipRequest(String contentId) {
        GetQmojiZipUrlRequest request = new GetQmojiZipUrlRequest();
        request.setContentId(contentId);

        return request;
    }

    private void clearUndownloadedData() {
        // Deletes the undownloaded entries under the material_qmoji_download name so that
        // onSuccess can insert the fresh list in their place.
        DbManager.getInstance(AppUtil.getApplicationContext()).deleteUndownloadedMaterial("material_qmoji_download");
    }

    /**
     * QmojiNetworkProcesser is a singleton instance
     *
     * @return QmojiNetworkProcesser
     */
    public static QmojiNetworkProcesser getInstance() {
        // The whole null check runs under the class lock, so concurrent first calls still create a
        // single instance.
        synchronized (QmojiNetworkProcesser.class) {
            if (sResourceProcesser == null) {
                sResourceProcesser = new QmojiNetworkProcesser();
            }
            return sResourceProcesser;
        }
    }

    private List<ServerContentInfoBean> insertData(GetQmojiContentListResponse response) {
        // Returns the inserted content items as reported by DbManager; onSuccess treats a null or
        // empty result as nothing to publish.
        return DbManager.getInstance(AppUtil.getApplicationContext()).insertQmojiData(response);
    }

    private void printMaterialInfo(List<ServerContentInfoBean> serverContentInfoBeans) {
        for (ServerContentInfoBean contentInfoBean : serverContentInfoBeans) {
            Log.debug(TAG, LogFormatUtil.newBuilder("print qmoji download material,value = :")
                    .append(contentInfoBean.getName())
                    .append(",").append("zip size: ").append(contentInfoBean.getZipFileSize()).append(",")
                    .append("contentType:").append(contentInfoBean.getContentType()).toString());
        }
    }

    /**
     * 查询回调
     *
     * @param listener
     *     ProcessNetworkListener
     */
    private void queryQmojiContentList(final ProcessNetworkListener listener) {
        Log.debug(TAG, "queryQmojiContentList");
        // Set before subscribing so that a second getQmojiContentList arriving during the request
        // is ignored.
        isDownloading = true;
        VectorInstance.getInstance()
                .getQmojiContentList(buildRequest(DEFAULT_QUERY_PAGE_COUNT, DEFAULT_QUERY_COUNT_PER_PAGE))
                .subscribeOn(Schedulers.io()).subscribe(new Observer<GetQmojiContentListResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(GetQmojiContentListResponse response) {
                        Log.debug(TAG, "query qmoji contentList onNext");
                        // Null and unsuccessful responses both end in onFailure, which here clears
                        // isDownloading; only a successful response reaches onSuccess.
                        if (response == null) {
                            listener.onFailure();
                            Log.debug(TAG, "contentList response is null");
                            return;
                        }
                        if (!response.isSuccessful()) {
                            Log.debug(TAG, String.format(Locale.ENGLISH, "qmoji contentList fail, code %d",
                                    response.getResultCode()));
                            listener.onFailure();
                            return;
                        }
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.debug(TAG, "get contentList subscribe onError");
                        listener.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 查询zipUrl
     *
     * @param listener
     *     ProcessNetworkListener
     */
    private void queryQmojiZipUrl(String contentId, final ProcessNetworkListener listener) {
        // Unlike the content-list query, this neither checks nor sets isDownloading, so several
        // zip-URL lookups may run at once; their results go to the caller's listener.
        VectorInstance.getInstance().getQmojiZipUrl(buildZipRequest(contentId)).subscribeOn(Schedulers.io())
                .subscribe(new Observer<GetQmojiZipUrlResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(GetQmojiZipUrlResponse response) {
                        Log.debug(TAG, "query qmoji zipUrl onNext");
                        if (response == null) {
                            Log.debug(TAG, "zipUrl response is null");
                            listener.onFailure();
                            return;
                        }
                        if (!response.isSuccessful()) {
                            Log.debug(TAG,
                                    LogFormatUtil.newBuilder("zipUrl response fail, code ")
                                            .append(response.getResultCode()).toString());
                            listener.onFailure();
                            return;
                        }
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.debug(TAG, "zipUrl subscribe onError");
                        listener.onFailure();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void refreshMaterialList() {
        // Without a callback from init there is nothing to notify, although the list stored in
        // MaterialData has already been updated by the caller.
        if (null == materialDataService) {
            Log.debug(TAG, "mMaterialDataService is null");
            return;
        }
        Log.debug(TAG, "refreshQmojiMaterialList:");
        materialDataService.onMaterialDataChanged("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
    }

    private void setNetworkMaterialItems(List<ServerContentInfoBean> serverContentInfoBeans) {
        Log.debug(TAG, "setNetworkMaterialItems");
        List<MaterialItem> vectorExistMaterial =
                DbUtils.transformServerBeanListToQmojiMaterialList(serverContentInfoBeans);
        // This mutates the list returned by DbUtils, appending the items without vector data after
        // the network items. vectorNotExistDownloadMaterial must already be set, which onSuccess
        // does just before calling this.
        vectorExistMaterial.addAll(vectorNotExistDownloadMaterial);
        if (!vectorExistMaterial.isEmpty()) {
            for (MaterialItem materialItem : vectorExistMaterial) {
                Log.debug(TAG, LogFormatUtil.newBuilder("qmoji all vector MaterialItem :")
                        .append(materialItem.toString()).toString());
            }
        }
        // Replaces this mode's entry in the shared MaterialData map, then notifies the callback
        // using the same mode name.
        MaterialData.getMaterialItems().put("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode", vectorExistMaterial);

        refreshMaterialList();
    }

    private void updateDbVectorMaterial(List<ServerContentInfoBean> serverContentInfoBeans) {
        DbManager.getInstance(AppUtil.getApplicationContext()).updateQmojiVectorMaterial(serverContentInfoBeans);
    }

    public void getQmojiContentList() {
        Log.debug(TAG, "getQmojiContentList");
        // Repeat calls while a query is in flight return without querying; the flag is cleared
        // only through onSuccess or onFailure.
        if (isDownloading) {
            Log.warn(TAG, "isDownloading");
            return;
        }
        queryQmojiContentList(this);
    }

    /**
     * 获取zipUrl
     *
     * @param listener
     *     ProcessNetworkListener
     */
    public void getQmojiZipUrl(String contentId, ProcessNetworkListener listener) {
        queryQmojiZipUrl(contentId, listener);
    }

    public void init(PlatformService platformService) {
        Log.debug(TAG, "init.");
        if (null == platformService) {
            Log.debug(TAG, "platformService is null");
            return;
        }
        Object object = platformService.getService(MaterialDataService.class);
        // The service object is kept only if it also implements the callback interface; otherwise
        // materialDataService keeps its previous value.
        if (object instanceof MaterialDataService.MaterailDataCallback) {
            materialDataService = (MaterialDataService.MaterailDataCallback) object;
            Log.debug(TAG, LogFormatUtil.newBuilder("materialsDataService:").append(materialDataService).toString());
        }
        // A new persister is created even when the callback was not found.
        persistValueWriter = new ArValuePersister();
    }

    @Override
    public void onFailure() {
        // Clears the busy flag so the next getQmojiContentList can query again.
        isDownloading = false;
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {
        // The flag is cleared first, before any early return, so null or non-list responses still
        // unblock later queries.
        isDownloading = false;
        if (baseResponse == null) {
            return;
        }
        if (!(baseResponse instanceof GetQmojiContentListResponse)) {
            return;
        }
        // The update time is saved as the current millisecond count in decimal text before the
        // database is touched.
        persistValueWriter.persistMaterialUpdateTime(
                LogFormatUtil.newBuilder("").append(System.currentTimeMillis()).toString());
        // Undownloaded rows are cleared before the insert so the fresh list replaces them;
        // insertData returns the items as inserted.
        clearUndownloadedData();
        List<ServerContentInfoBean> serverContentInfoList = insertData((GetQmojiContentListResponse) baseResponse);
        // An empty insert stops here, leaving the published list and
        // vectorNotExistDownloadMaterial unchanged.
        if (serverContentInfoList == null || serverContentInfoList.isEmpty()) {
            Log.debug(TAG, "insertServerContentInfoList is empty");
            return;
        }
        vectorNotExistDownloadMaterial = getQmojiVectorNotExistDownloadMaterial();
        // Each locally known item lacking vector data is flagged false before it is merged into
        // the published list.
        for (MaterialItem materialItem : vectorNotExistDownloadMaterial) {
            materialItem.setVectorExist(false);
        }
        setNetworkMaterialItems(serverContentInfoList);
        // After publishing, the same missing-vector items are converted back to server beans and
        // appended, so the database update and the log cover both sets. For example, 3 inserted
        // items plus 2 missing ones give 5 beans passed to updateQmojiVectorMaterial.
        serverContentInfoList.addAll(
                DbUtils.transformQmojiMaterialListToServerBeanList(vectorNotExistDownloadMaterial));
        updateDbVectorMaterial(serverContentInfoList);
        printMaterialInfo(serverContentInfoList);
    }

    private List<MaterialItem> getQmojiVectorNotExistDownloadMaterial() {
        return DbManager.getInstance(AppUtil.getApplicationContext()).getQmojiVectorNotExistDownloadMaterial();
    }
}
