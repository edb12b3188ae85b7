/*
 * Defines the contract with a post-processing storage service: bundle keys for capture results, a
 * status code and error code, and the init and deInit pairs of its two storage back ends. Callback
 * interfaces report taken and saved pictures, errors, and how many snapshots can still be taken.
 */
package com.huawei.camera2.ability;

import android.os.Bundle;
import android.os.Handler;

public interface HwPostStorageInterface {

    String CAPTURE_RESULT_EXIF = "captureResultExif";
    String CAPTURE_RESULT_FILE_PATH = "captureResultFilePath";
    String CAPTURE_RESULT_HEIGHT = "captureResultHeight";
    String CAPTURE_RESULT_MODE = "captureResultMode";
    String CAPTURE_RESULT_SIZE = "captureResultSize";
    String CAPTURE_RESULT_STATUS = "captureResultStatus";
    String CAPTURE_RESULT_WIDTH = "captureResultWidth";

    int HW_POST_CAMERA_BINDER_DIED_ERR = 32769;

    int KS_SUCCEEDED = 0;

    String PICTURE_QUALITY = "photo_quality";

    String POST_CLOUDFLAG = "post_cloudflag";

    String POST_DATA = "post_data";

    String POST_FRAME_NUMBER = "post_framenum";

    String POST_STATUS = "post_status";

    String POST_UUID = "post_uuid";

    /**
     * PostStorageProxies forwards the library's snapshot-count callback to an implementation of
     * this.
     */
    interface AvailableSnapshotNumCallback {
        void onAvailableSnapshotNum(int snapshotNum);
    }

    void deInitHisiPostStorage();

    void deInitServiceHostPostStorage();

    boolean initHisiPostStorage(Handler handler, PostPictureCallback callback, PostErrorCallback errorCallback);

    void initServiceHostPostStorage(String serviceName, PostPictureCallback callback, PostErrorCallback errorCallback);

    boolean isHisiPostStorageSupported();

    void registerUsableSnapshotNumCallback();

    void unRegisterUsableSnapshotNumCallback();

    interface PostErrorCallback {
        void onError(int errCode);
    }

    /**
     * PostStorageProxies forwards only onPictureTaken to this interface; onPictureSaved is not
     * called from there.
     */
    interface PostPictureCallback {
        void onPictureSaved(Bundle bundle);
        void onPictureTaken(Bundle bundle);
    }
}
