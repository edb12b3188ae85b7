/*
 * Runs on its own looper thread and serves as the delayed clean-up timer for reserved MediaStore
 * uris. sendCleanUriMessage queues a MSG_CLEAN_UP_URI message carrying the StorageUri, and
 * removeCleanUriMessage cancels it once the file is saved. If the message is delivered,
 * handleMessage has the owning UriPrepareThread clean the entry up and then reports a JPEG timeout
 * to the monitoring services.
 */
package com.huawei.camera2.storageservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

public class UriManagerHandler extends Handler {
    private static final String TAG = UriManagerHandler.class.getSimpleName();

    static final int MSG_CLEAN_UP_URI = 0;
    private static final String URI_NULL = "Storage uri is null";
    private static final int BEGIN_INDEX = 4;
    private static final int SECONDS = 1000;

    /**
     * The owner whose cleanUpStorageUri is called back; it is set once in the constructor.
     */
    private UriPrepareThread uriManager;

    public UriManagerHandler(Looper looper, UriPrepareThread uriManager) {
        super(looper);
        this.uriManager = uriManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLEAN_UP_URI:
                // The instanceof check also rejects a null obj.
                if (!(msg.obj instanceof StorageUri)) {
                    return;
                }
                StorageUri storageUri = (StorageUri) msg.obj;
                if (uriManager == null || storageUri == null) {
                    Log.error(TAG, "uriManager is null or storageUri is null");
                    return;
                }
                // Clean-up comes before the report, so the report is still sent if the row was
                // kept because its file exists.
                uriManager.cleanUpStorageUri(storageUri);
                reportJpegTimeout(storageUri);
                break;
            default:
                Log.error(TAG, "invalid message");
                break;
        }
    }

    private void reportJpegTimeout(StorageUri storageUri) {
        if (storageUri == null) {
            Log.error(TAG, URI_NULL);
            return;
        }
        CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2007", 65,
                "ReportJpegTimeout,More than 25s, we have not received jpeg yet ,uri key is " + storageUri.getUriKey()
                        + "uri is " + storageUri.getUri());
        String storagePrefix = "";
        // The prefix is the key from index BEGIN_INDEX on: "IMG_1_2" gives "1_2". Keys shorter
        // than 4 characters leave it empty.
        if (storageUri.getUriKey() != null && storageUri.getUriKey().length() >= BEGIN_INDEX) {
            storagePrefix = storageUri.getUriKey().substring(BEGIN_INDEX);
        }
        // 首选后置摄像头
        int cameraId = ConstantValue.CAMERA_BACK_ID;
        // Any persisted id other than the back camera name is reported as the front camera.
        if (!ConstantValue.CAMERA_BACK_NAME.equals(PreferencesUtil.readPersistCameraId(
                16,
                ConstantValue.CAMERA_BACK_NAME))) {
            cameraId = ConstantValue.CAMERA_FRONT_ID;
        }
        CameraBusinessMonitor.reportJpegTimeoutEvent(UriPrepareThread.URI_CLEANUP_DELAY_TIME, CameraSceneModeUtil.getSceneModeEnum(storageUri.getModeName()), cameraId, storagePrefix);
        ReporterWrap.reporterReportJpegTimeOut("jpeg timeout");
    }

    /**
     * When file is saved completely, need to remove uri clean up message.
     *
     * @param storageUri storageUri
     */
    public void removeCleanUriMessage(StorageUri storageUri) {
        if (storageUri == null) {
            Log.error(TAG, URI_NULL);
            return;
        }
        // if message has in message queue, then cancel the message.
        Log.info(TAG, "remove message that will clean up uri, uri is " + storageUri.getUri()
                + ", uri key is " + storageUri.getUriKey());
        // Android matches obj by reference, so the same StorageUri instance that was sent must be
        // passed. A message already being handled is no longer queued and cannot be cancelled.
        removeMessages(MSG_CLEAN_UP_URI, storageUri);
        // 删除了清理uri的消息后，需要校验一下队列中是否还存在消息，如果存在则报错
        if (hasMessages(MSG_CLEAN_UP_URI, storageUri)) {
            Log.error(TAG, "remove clean up uri message failed!!");
        }
    }

    /**
     * After prepare uri, delay some time then clean up the unused uri.
     *
     * @param storageUri storageUri
     */
    public void sendCleanUriMessage(StorageUri storageUri) {
        if (storageUri == null) {
            Log.error(TAG, URI_NULL);
            return;
        }
        Message msg = Message.obtain();
        msg.obj = storageUri;
        msg.what = MSG_CLEAN_UP_URI;
        Log.info(TAG, "send message to clean up uri, uri is " + storageUri.getUri()
                + ", uri key is " + storageUri.getUriKey());
        // Delivered after URI_CLEANUP_DELAY_TIME (25 000 ms) unless removeCleanUriMessage cancels
        // it first.
        sendMessageDelayed(msg, UriPrepareThread.URI_CLEANUP_DELAY_TIME);
    }
}
