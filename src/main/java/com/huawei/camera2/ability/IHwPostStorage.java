/*
 * Contract for post-capture storage in two variants. One is set up with a Handler and the other
 * with a service name, and each has its own de-init call. Both take the same picture and error
 * callbacks. The string constants name entries such as file path, size, width, height, status and
 * EXIF, and the integer constants are a success code and an error code.
 */
package com.huawei.camera2.ability;

import android.os.Bundle;
import android.os.Handler;

public interface IHwPostStorage {
    public static final String CAPTURE_RESULT_EXIF = "captureResultExif";
    public static final String CAPTURE_RESULT_FILE_PATH = "captureResultFilePath";
    public static final String CAPTURE_RESULT_HEIGHT = "captureResultHeight";
    public static final String CAPTURE_RESULT_MODE = "captureResultMode";
    public static final String CAPTURE_RESULT_SIZE = "captureResultSize";
    public static final String CAPTURE_RESULT_STATUS = "captureResultStatus";
    public static final String CAPTURE_RESULT_WIDTH = "captureResultWidth";
    public static final int HWPOST_CAMERA_BINDER_DIED_ERR = 32769;
    public static final int KS_SUCCEEDED = 0;
    public static final String POST_DATA = "post_data";
    public static final String POST_FRAMENUM = "post_framenum";
    public static final String POST_STATUS = "post_status";

    public interface AvailableSnapshotNumCallback {
        void onAvailableSnapshotNum(int snapshotNum);
    }

    public interface PostErrorCallback {
        void onError(int errorCode);
    }

    public interface PostPictureCallback {
        void onPictureSaved(Bundle bundle);

        void onPictureTaken(Bundle bundle);
    }

    void deInitHisiPostStorage();

    void deInitServiceHostPostStorage();

    void initHisiPostStorage(Handler handler, PostPictureCallback postPictureCallback, PostErrorCallback postErrorCallback);

    void initServiceHostPostStorage(String serviceName, PostPictureCallback postPictureCallback, PostErrorCallback postErrorCallback);

    boolean isHisiPostStorageSupported();

    /**
     * Takes no argument. AvailableSnapshotNumCallback is declared here, but no method of this
     * interface accepts one.
     */
    void registerUsableSnapshotNumCallback();

    void unRegisterUsableSnapshotNumCallback();
}
